/*
 * Shows a full-screen splash without a title bar, then after 3000 ms starts MainActivity and
 * finishes itself. Each resume schedules, 2000 ms later, the filling of the shared AdUnitIds
 * fields and the loading of an AdMob interstitial and a Facebook interstitial with video caching.
 * Both delayed tasks run on one Handler, which onDestroy empties before destroying the Facebook
 * interstitial. The activity is also that interstitial's listener and releases it when it is
 * dismissed.
 */
package minovan.textstickers.personalstickers.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.CacheFlag;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.EnumSet;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.common.AdUnitIds;

public class StartActivity extends AppCompatActivity implements InterstitialAdListener {
    SharedPreferences adPrefs;
    InterstitialAd interstitialAd;
    com.facebook.ads.InterstitialAd facebookInterstitial;
    /** Runs the delayed ad setup and navigation; emptied when the splash is destroyed. */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested through the compat delegate before setContentView, since
        // window features must be set before content is added.
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        adPrefs = getSharedPreferences("AdIds", MODE_PRIVATE);
        // Navigation is scheduled once per creation and does not wait for any ad to load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, 3000);

    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so returning to the splash repeats the setup. When the splash
        // resumes right after creation, this runs about 1000 ms before the navigation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // These are shared static fields; ShapeCropActivity's banner reads bannerAdUnitId
                // from here.
                AdUnitIds.admobAppId = "YOUR_ADMOB_APP_ID";
                AdUnitIds.bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
                AdUnitIds.interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
                AdUnitIds.testAdUnitId = "ca-app-pub-3940256099942544/8691691433";
                AdUnitIds.facebookPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
                AdUnitIds.facebookInterstitialPlacementId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
                AdUnitIds.facebookDefaultPlacementId = "YOUR_PLACEMENT_ID";
                StartActivity.this.interstitialAd = new InterstitialAd(StartActivity.this);
                StartActivity.this.interstitialAd.setAdUnitId(AdUnitIds.interstitialAdUnitId);
                if (!StartActivity.this.interstitialAd.isLoading() && !StartActivity.this.interstitialAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    StartActivity.this.interstitialAd.loadAd(adRequest);
                }

                // Any earlier Facebook interstitial is destroyed first, so repeated resumes leave
                // only one alive.
                if (StartActivity.this.facebookInterstitial != null) {
                    StartActivity.this.facebookInterstitial.destroy();
                    StartActivity.this.facebookInterstitial = null;
                }
                StartActivity.this.facebookInterstitial = new com.facebook.ads.InterstitialAd(StartActivity.this, AdUnitIds.facebookInterstitialPlacementId);
                // This activity is set as the listener. Its onInterstitialDismissed callback
                // releases the interstitial and clears the field.
                StartActivity.this.facebookInterstitial.setAdListener(StartActivity.this);
                StartActivity.this.facebookInterstitial.loadAd(EnumSet.of(CacheFlag.VIDEO));
            }
        }, 2000);
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        // The field is cleared after destroy, so onDestroy and a later resume skip this instance.
        facebookInterstitial.destroy();
        facebookInterstitial = null;
    }
}
