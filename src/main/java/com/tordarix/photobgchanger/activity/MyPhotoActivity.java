/*
 * Shows the saved photos in a two-column grid, with banner ads above and below it and a toolbar
 * titled "My Photo Gallery". onCreate applies a font from assets to the whole layout, finds the
 * two ad containers and fills them in initAds, sets up the toolbar, then calls findRecycler,
 * loadPhotos and setupRecycler in that order. loadPhotos assigns a new photoPaths list, and
 * configureRecycler passes photoPaths to MyPhotoAdapter, so the photos must be loaded before the
 * recycler is configured.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ClickableAdapter;
import app.adapter.MyPhotoAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.AppHelper;
import com.tordarix.photobgchanger.util_.UiFileUtils;

import java.util.ArrayList;

public class MyPhotoActivity extends AppCompatActivity {


    FrameLayout topAddView;
    FrameLayout bottomAddView;
    private RecyclerView.LayoutManager layoutManager;
    ClickableAdapter adapter;
    Toolbar toolbar;
    private AdView topAdView;
    private AdView bottomAdView;
    Typeface typeface;
    Activity activity;
    private RecyclerView recyclerView;
    private ArrayList<String> photoPaths = new ArrayList<String>();

    /**
     * Needs topAddView and bottomAddView already found, since both new AdViews are added to them.
     * The request configuration is set before the SDK is initialised, so the under-age tag and the
     * MA rating apply to every request.
     */
    private void initAds() {

        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("ad initialize-", "onInitializationComplete");

            }
        });

        // Both banners use the same ad unit ID and get their size in requestAds.
        topAdView = new AdView(this);
        topAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        bottomAdView = new AdView(this);
        bottomAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

        topAddView.addView(topAdView);
        bottomAddView.addView(bottomAdView);

        requestAds();
    }

    private void setupRecycler() {
        configureRecycler();
        attachAdapter();
    }

    private void findRecycler() {
        this.recyclerView = findViewById(R.id.my_recycler_view);
    }

    private void loadPhotos() {
        this.photoPaths = new ArrayList<String>();
        // AppHelper.listSavedPhotos() is called twice on every pass, once for the size and once
        // for the element. Each path is copied into the fresh list.
        for (int i = 0; i < AppHelper.listSavedPhotos().size(); i++) {
            this.photoPaths.add(AppHelper.listSavedPhotos().get(i));
        }
        // The action bar title comes from the "LayoutManager" extra. This needs
        // setSupportActionBar, which onCreate calls before loadPhotos runs.
        getSupportActionBar().setTitle(getIntent().getStringExtra("LayoutManager"));
    }


    private void requestAds() {
        AdRequest topAdRequest = new AdRequest.Builder().build();
        AdRequest bottomAdRequest = new AdRequest.Builder().build();
        AppHelper appHelper = new AppHelper();
        // The size is set on both views before loadAd, and both share the one size computed for
        // this activity.
        AdSize adSize = appHelper.getAdSize(activity);
        topAdView.setAdSize(adSize);
        bottomAdView.setAdSize(adSize);
        topAdView.loadAd(topAdRequest);
        bottomAdView.loadAd(bottomAdRequest);
    }

    /**
     * The adapter is created in configureRecycler, so setupRecycler calls that method first;
     * otherwise a null adapter would be attached.
     */
    private void attachAdapter() {
        this.recyclerView.setAdapter(this.adapter);
    }

    private void configureRecycler() {
        this.recyclerView.setHasFixedSize(true);

        this.layoutManager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new MyPhotoAdapter(this, this.photoPaths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myphoto_activity);
        activity = this;
        toolbar = findViewById(R.id.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");

        UiFileUtils.applyTypefaceRecursively(findViewById(R.id.myphoto_root), this.typeface);

        topAddView = findViewById(R.id.topAddView_lout);
        bottomAddView = findViewById(R.id.bottomAddView_lout);

        initAds();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("My Photo Gallery");
        toolbarTitle.setTypeface(typeface);
        findRecycler();
        loadPhotos();
        setupRecycler();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
