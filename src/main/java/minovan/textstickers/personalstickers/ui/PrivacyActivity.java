/*
 * Shows the privacy policy page in a WebView with a back button and two banners, and returns to
 * MainActivity when left. onCreate loads the page once. onResume rebuilds an AdMob large banner
 * and a Facebook 50-high banner every time the screen comes forward, onPause pauses the AdMob one,
 * and onDestroy releases both.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.common.AdUnitIds;

public class PrivacyActivity extends Activity implements AdListener {

    WebView webView;
    LinearLayout container;
    ImageView backButton;

    AdView adView;

    private com.facebook.ads.AdView facebookBanner;

    /**
     * super.onBackPressed() is not called. This screen closes through finish() after MainActivity
     * is started with NEW_TASK and CLEAR_TOP, and the on-screen back button takes the same path.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(PrivacyActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy);

        container = findViewById(R.id.last);
        container.setOrientation(LinearLayout.VERTICAL);
        backButton = findViewById(R.id.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webView);

        // A plain WebViewClient keeps links followed on the page inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl("http://developer.example/advert/privacypolicy_view.php?a=" + getPackageName());
    }

    @Override
    public void onDestroy() {
        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused; onResume does not resume it but replaces it with a new
        // one.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removing all views and destroying the old AdView keeps a single banner in the container
        // across resumes.
        container.removeAllViews();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        adView = new AdView(this);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(AdUnitIds.bannerAdUnitId);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        container.addView(adView);
        adView.loadAd(adRequest);

        // The Facebook banner is replaced the same way.
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        facebookBanner = new com.facebook.ads.AdView(PrivacyActivity.this,
                AdUnitIds.facebookPlacementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout bannercontainer = findViewById(R.id.banner_container);
        // The old Facebook banner, already destroyed above, is detached here before the new one is
        // added.
        bannercontainer.removeAllViews();
        bannercontainer.addView(facebookBanner);
        facebookBanner.setAdListener(this);
        facebookBanner.loadAd();
    }

}
