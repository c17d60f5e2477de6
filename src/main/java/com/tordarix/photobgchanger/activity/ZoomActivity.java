/*
 * Shows the image whose path arrives in the "ImagePath" extra in a TouchImageView through Glide,
 * with a banner ad above and below it and an interstitial ad that plays before sharing. onCreate
 * finds the views, creates the interstitial and starts its first load, then setupAds configures
 * MobileAds and fills both banner containers. When the done menu item is picked, showAdThenShare
 * shows the interstitial if it is loaded and opens the share chooser after it closes, or shares at
 * once otherwise. imagePath and activity are set in onCreate and read later by the share code, so
 * onCreate must run before either is used.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.AppHelper;
import com.tordarix.photobgchanger.util_.TouchImageView;
import com.tordarix.photobgchanger.util_.UiFileUtils;

import java.io.File;

/**
 * Registers as a click listener, but onClick has an empty body, so clicks routed here do nothing.
 */
public class ZoomActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each instance of this screen builds its own in onCreate, so none outlives the screen.
     */
    public InterstitialAd interstitialAd;
    /**
     * Loaded from the baskvl.ttf asset in onCreate and applied to the views under moreapp_root and
     * to the toolbar title.
     */
    Typeface typeface;
    Toolbar toolbar;
    /**
     * Points at this screen; it is set in onCreate before setupAds, so loadBannerAds and
     * shareImage can use it.
     */
    private Activity activity;
    private AdView topAdView;
    private AdView bottomAdView;
    /**
     * Found in onCreate before setupAds runs, since setupAds adds a new AdView to each of them.
     */
    FrameLayout topAdContainer, bottomAdContainer;
    /**
     * Stays empty until onCreate reads the extra; each share path checks for the empty string and
     * skips sharing then.
     */
    String imagePath = "";
    TouchImageView imageView;

    /**
     * The request configuration is set globally before initialize and before any banner request,
     * so later requests carry the under-age consent tag and the MA content cap. Both banners use
     * the same ad unit and are attached to their containers before loading.
     */
    private void setupAds() {
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                .build();
        MobileAds.setRequestConfiguration(configuration);

        // The completion callback only logs; the banners are requested right after this call
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("ad initialize-", "onInitializationComplete");
            }
        });

        topAdView = new AdView(this);
        topAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

        bottomAdView = new AdView(this);
        bottomAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

        topAdContainer.addView(topAdView);
        bottomAdContainer.addView(bottomAdView);

        loadBannerAds();
    }

    /**
     * Both banners get the same size from AppHelper.getAdSize and each gets its own request; the
     * size is set before loadAd because an AdView needs a size to load.
     */
    private void loadBannerAds() {
        AdRequest topAdRequest = new AdRequest.Builder().build();
        AdRequest bottomAdRequest = new AdRequest.Builder().build();

        AppHelper appHelper = new AppHelper();
        AdSize adSize = appHelper.getAdSize(activity);

        topAdView.setAdSize(adSize);
        bottomAdView.setAdSize(adSize);

        topAdView.loadAd(topAdRequest);
        bottomAdView.loadAd(bottomAdRequest);
    }

    /**
     * Sends the same under-age consent tag and MA rating as AdMob network extras, so the
     * interstitial request carries them as well.
     */
    private void loadInterstitialAd() {
        Bundle extras = new Bundle();
        extras.putBoolean("tag_for_under_age_of_consent", true);
        extras.putString("max_ad_content_rating", "MA");

        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        interstitialAd.loadAd(request);
    }

    /**
     * Called from the done menu item. When no interstitial is loaded yet, the image is shared at
     * once; otherwise the ad is shown and sharing waits for the listener set below.
     */
    public void showAdThenShare() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // This listener takes the place of the one set in onCreate, so it also has to reload
            // the ad after a close; it gives way to an empty one first, so a failed reload does
            // not share again.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.setAdListener(new AdListener() {});
                    loadInterstitialAd();
                    if (!imagePath.equals("")) {
                        shareImage(imagePath);
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (!imagePath.equals("")) {
                        shareImage(imagePath);
                    }
                }
            });
        } else {
            if (!imagePath.equals("")) {
                shareImage(imagePath);
            }
        }
    }

    public void shareImage(String path) {

        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"@gmail.com"});
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.photo_share_subject));

        String message = getResources().getString(R.string.photo_share_message)
                + "\n\nDownload it by clicking http://play.google.com/store/apps/details?id="
                + activity.getPackageName();
        intent.putExtra("android.intent.extra.TEXT", message);

        intent.setType("image/png");
        intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + path));

        startActivity(Intent.createChooser(intent, "Share via..."));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zoomactivity);
        activity = this;
        imageView = findViewById(R.id.image);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.FullSizeBannerID));
        // This first listener reloads after each close, so a later share can find an ad ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        // The first load starts here, so the ad may be ready by the time the user taps done.
        loadInterstitialAd();

        // These must be found before setupAds, which adds the banner views into them.
        topAdContainer = findViewById(R.id.topAddView_lout);
        bottomAdContainer = findViewById(R.id.bottomAddView_lout);
        setupAds();
        toolbar = findViewById(R.id.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");
        UiFileUtils.applyTypefaceRecursively(findViewById(R.id.moreapp_root), typeface);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("My Photo");
        mTitle.setTypeface(typeface);
        // The path is kept in imagePath for the share code, and the file at it is loaded below.
        imagePath = getIntent().getExtras().getString("ImagePath");

        File file = new File(imagePath);
        // Glide decodes the file off the main thread and shows ic_empty while loading and if the
        // load fails; dontAnimate skips the fade so the image appears directly.
        RequestBuilder<Drawable> request = Glide.with(activity).load(file);
        request.placeholder(R.drawable.ic_empty);
        request.error(R.drawable.ic_empty);
        request.dontAnimate();
        request.into(imageView);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_zoom, menu);
        return true;
    }

    /**
     * Home closes the screen and done starts the ad-then-share flow; in each case the item is
     * still passed to the superclass and its result returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if(id == R.id.action_done){
            showAdThenShare();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
