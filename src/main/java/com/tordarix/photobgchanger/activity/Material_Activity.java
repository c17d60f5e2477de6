/*
 * A picker screen: a navigation drawer lists categories, and choosing one fills a two-column grid
 * with that category's image. Tapping an image returns it to the caller as an OK result and closes
 * the screen. onCreate shows the banner only when the network is available, then sets up the
 * toolbar, the drawer menu and the drawer toggle, opens the drawer and shows the "Santa" category.
 * While the drawer slides, its listener moves the main frame sideways with it. The static items
 * field keeps the latest list built by createItems.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GalleryAdapter;

import app.image.model.PhotoItem;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.AppHelper;

import java.util.ArrayList;

public class Material_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and passed to GalleryAdapter as its context.
     */
    Activity activity;
    LinearLayout bottomAddView;
    private DrawerLayout drawerLayout;
    private RelativeLayout frameLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Only used below Honeycomb: holds the last moveFactor so that each zero-length
     * TranslateAnimation starts where the previous one left the frame.
     */
    private float previousTranslationX = 0.0f;
    private static ArrayList<PhotoItem> items;

    private void loadBannerAd() {
        Bundle extras = new Bundle();


        // These network extras go to the AdMob adapter: the request is tagged for users under the
        // age of consent and capped at the "MA" content rating.
        extras.putBoolean("tag_for_under_age_of_consent", true);
        extras.putString("max_ad_content_rating", "MA");

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        // The AdView sits inside bottomAddView, so onCreate calls this only after that container
        // has been made visible.
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    /**
     * Each call sets a new layout manager and a new adapter, so picking another category rebuilds
     * the grid instead of updating it.
     */
    private void showCategory(final String categoryID) {
        RecyclerView galleryGrid = findViewById(R.id.card_recycler_view);
        galleryGrid.setHasFixedSize(true);

        // Two columns; the grid is sized with the application context, while the adapter gets the
        // activity.
        GridLayoutManager glm = new GridLayoutManager(getApplicationContext(), 2);
        galleryGrid.setLayoutManager(glm);

        ArrayList<PhotoItem> createItems = createItems(categoryID);
        galleryGrid.setAdapter(new GalleryAdapter(activity, createItems, new GalleryAdapter.OnImageSelectListener() {

            @Override
            public void onImageSelected(PhotoItem item) {
                // The three extras describe the picked item: whether it is a local image, its
                // drawable ID and its URL. The caller reads them from the OK result once finish()
                // returns control to it.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("IsLocal_Image", item.islocal_image());
                returnIntent.putExtra("Image", item.getLocal_image());
                returnIntent.putExtra("Image_Url", item.getImage_url());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            }
        }));
    }

    /**
     * Lists the category's local drawable, the one named after the category ID; the list is also
     * kept in the static items field, which holds the most recent list across instances.
     */
    private ArrayList<PhotoItem> createItems(String categoryID) {
        ArrayList<PhotoItem> createItems = new ArrayList<PhotoItem>();
        // The category name is lowercased to find a drawable, so "Santa" looks up the drawable
        // "santa". getIdentifier returns 0 when no such resource exists. The list always holds
        // exactly this one item.
        createItems.add(new PhotoItem(getResources().getIdentifier(categoryID.toLowerCase(), "drawable", getPackageName()), true, ""));
        Material_Activity.items = createItems;
        return createItems;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_material_main);
        frameLayout = findViewById(R.id.frame);
        activity = this;
        bottomAddView = findViewById(R.id.bottomAddView);
        // With no network the container is hidden (GONE), so it takes no space and no ad is
        // requested.
        if (AppHelper.isNetworkAvailable(activity)) {
            bottomAddView.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else {
            bottomAddView.setVisibility(View.GONE);
        }


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every tap flips the item's checked state, whether or not it was checked before.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                // The drawer closes before the grid changes, so the new category is visible once
                // it has closed.
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {


                    case R.id.action_beard:
                        showCategory("Beard");
                        return true;
                    case R.id.action_bell:
                        showCategory("Bell");
                        return true;
                    case R.id.action_blow:
                        showCategory("Blow");
                        return true;

                    // Menu IDs and category names differ here: action_cristmas shows "Tree" and
                    // action_decor shows "Decoration". Each name, lowercased, must match a
                    // drawable name.
                    case R.id.action_cristmas:
                        showCategory("Tree");
                        return true;
                    case R.id.action_decor:
                        showCategory("Decoration");
                        return true;
                    case R.id.action_gift:
                        showCategory("Gift");
                        return true;
                    case R.id.action_hat:
                        showCategory("Hat");
                        return true;
                    case R.id.action_heart:
                        showCategory("Heart");
                        return true;
                    case R.id.action_mustache:
                        showCategory("Mustache");
                        return true;
                    case R.id.action_santaclaus:
                        showCategory("Santa");
                        return true;

                }
                // An item with no case still counts as handled: the drawer closes and the grid
                // stays as it was.
                return true;
            }
        });
        drawerLayout = findViewById(R.id.drawer);
        // The scrim is transparent so the content is not dimmed; it slides aside with the drawer
        // instead.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Example: a 600 px wide navigation view at slideOffset 0.5 gives 300 px, so the
                // frame moves right by half the drawer width.
                float moveFactor = navigationView.getWidth() * slideOffset;
                // From API 11 on, setTranslationX moves the view directly. Older versions use a
                // zero-duration animation with fillAfter to keep the frame at the new offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    frameLayout.setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(previousTranslationX, moveFactor, 0, 0);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    frameLayout.startAnimation(anim);
                    previousTranslationX = moveFactor;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // This is set after the toggle's own handling, so the toolbar shows the back arrow
                // whether the drawer is open or closed.
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            }
        };
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the start drawer is open the back arrow closes the screen, otherwise it opens the
                // drawer.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    finish();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        drawerLayout.setDrawerListener(mDrawerToggle);
        // syncState runs before the icon is set below, so the back arrow replaces the toggle's
        // indicator from the start.
        mDrawerToggle.syncState();
        // The screen opens with the drawer showing, so the first tap on the back arrow closes the
        // screen.
        drawerLayout.openDrawer(GravityCompat.START);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        showCategory("Santa");
    }

    @Override
    public void onClick(View v) {
    }
}
