/*
 * Shows a help screen with a back button and two banners, and returns to MainActivity when left.
 * onCreate only inflates the layout and wires the back button. onResume builds a fresh AdMob large
 * banner in one container and a fresh Facebook 50-high banner in another each time the screen
 * comes forward. onDestroy releases whichever banners still exist.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.common.AdUnitIds;

public class HowtoUse extends Activity implements AdListener {

    LinearLayout container;
    ImageView backButton;

    AdView adView;

    private com.facebook.ads.AdView facebookBanner;

    /**
     * Both the system back key and the on-screen back button end here. super.onBackPressed()
     * already finishes this activity, then MainActivity is started with NEW_TASK and CLEAR_TOP so
     * the main screen is shown again, and finish() is called once more.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(HowtoUse.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_how_to_use);

        // The container for the AdMob banner stays empty here; onResume fills it.
        container = findViewById(R.id.last);
        container.setOrientation(LinearLayout.VERTICAL);
        backButton = findViewById(R.id.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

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
    protected void onResume() {
        super.onResume();

        // Clearing the container and destroying the old banner first keeps each resume from
        // stacking a second AdView in the layout.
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
        facebookBanner = new com.facebook.ads.AdView(HowtoUse.this,
                AdUnitIds.facebookPlacementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout bannercontainer = findViewById(R.id.banner_container);
        bannercontainer.removeAllViews();
        bannercontainer.addView(facebookBanner);
        facebookBanner.setAdListener(this);
        facebookBanner.loadAd();
    }
}
