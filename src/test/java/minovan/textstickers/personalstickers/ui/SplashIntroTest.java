/*
 * Robolectric tests of the start-up flow: a splash screen that prepares interstitial ads and then
 * opens home, and the first-run intro that home starts for a result. The splash test moves the
 * main looper forward in fixed steps, so each deadline is checked just before and just after it
 * passes. The intro tests drive IntroActivity with its next button, with call-to-action buttons
 * found by their text, and with simulated system replies (battery exemption, permission results),
 * then check which slide the pager shows. Battery and storage state is set before the intro is
 * built, because it decides which slides appear.
 */
package minovan.textstickers.personalstickers.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import minovan.textstickers.personalstickers.common.AdUnitIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashIntroTest {

    /**
     * The looper steps add up to 1900, 2100, 2900 and 3100 ms, so ads must be set up between 1.9
     * and 2.1 s and home opened between 2.9 and 3.1 s.
     */
    @Test
    public void splashPreparesAdsAtTwoSecondsAndOpensHomeAtThree() {
        // The ad unit id is a static field, so a value left by another test is cleared first;
        // otherwise the first null check at 1.9 s could fail for the wrong reason.
        AdUnitIds.interstitialAdUnitId = null;
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        looper.idleFor(Duration.ofMillis(1900));
        assertNull(AdUnitIds.interstitialAdUnitId);
        assertNull(splash.interstitialAd);

        looper.idleFor(Duration.ofMillis(200));
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", AdUnitIds.interstitialAdUnitId);
        assertNotNull(splash.interstitialAd);
        assertNotNull(splash.facebookInterstitial);

        // At 2900 ms home must not have started yet and the splash must still be running.
        looper.idleFor(Duration.ofMillis(800));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // This step crosses the 3 s mark: home is started and the splash finishes itself.
        looper.idleFor(Duration.ofMillis(200));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Keeps only the text before the first "!" of each title, so a title such as "Ready to
     * Create!" compares as "Ready to Create"; a title with no "!" is kept whole.
     */
    static List<String> titles(IntroActivity intro) {
        List<String> titles = new ArrayList<>();
        for (SimpleSlide slide : intro.adapter.slides)
            titles.add(slide.title.split("!")[0]);
        return titles;
    }

    /**
     * findViewsWithText matches text case-insensitively, and only pages the ViewPager has already
     * created are searched, so the button must be on the current slide or a neighbour.
     */
    static void click(IntroActivity intro, String text) {
        ArrayList<View> found = new ArrayList<>();
        intro.pager.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // If no view matches, get(0) throws IndexOutOfBoundsException, so a missing or renamed
        // button fails the test here.
        found.get(0).performClick();
    }

    /**
     * Covers both locked slides: forward is blocked until the app is exempt from battery
     * optimisation and until storage is granted. The test then checks that the intro is not
     * started again after it has completed once.
     */
    @Test
    public void firstStartRunsIntroWithLockedMiddleSlidesOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntroActivity.class.getName(), started.intent.getComponent().getClassName());
        // Home must start the intro for a result with request code 1114, and that result is
        // delivered back further down.
        assertEquals(1114, started.requestCode);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started.intent).setup().get();
        assertEquals(Arrays.asList("Welcome to Sticker Maker for Whatsapp", "Disable App Optimization",
                "To Save and Fetch your stickers", "Ready to Create"), titles(intro));

        // The first click moves from slide 0 to slide 1; the second is refused because the battery
        // slide is locked.
        intro.nextButton.performClick();
        intro.nextButton.performClick();
        assertEquals("forward locked on the battery slide", 1, intro.pager.getCurrentItem());
        click(intro, "Let's Do It");
        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, settings.getAction());
        // The exemption is set before the cancelled result arrives. The intro still moves on, so
        // it goes by the exemption itself and not by the result code.
        shadowOf((PowerManager) intro.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(intro.getPackageName(), true);
        shadowOf(intro).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(2, intro.pager.getCurrentItem());

        intro.nextButton.performClick();
        assertEquals("forward locked on the storage slide", 2, intro.pager.getCurrentItem());
        click(intro, "Grant Permissions");
        // Storage is requested with request code 1, and the result array below has two entries
        // because two permissions are asked for.
        assertEquals(1, shadowOf(intro).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        // With rationale still allowed, a denial counts as one that may be asked again. The intro
        // shows a "Notice!" dialog and stays on slide 2.
        shadowOf(intro.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        intro.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Notice!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(2, intro.pager.getCurrentItem());
        intro.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, intro.pager.getCurrentItem());

        intro.nextButton.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // The result is delivered to the first home screen and its started intents are cleared. A
        // new MainActivity starting nothing proves that completion is remembered beyond one
        // activity instance.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(main).clearNextStartedActivities();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull("intro not shown again", shadowOf(again).getNextStartedActivity());
    }

    /**
     * The battery exemption is set first, so the battery slide is left out and slide 1 is the
     * storage slide. Rationale is not enabled, so the denial counts as final, and the intro moves
     * to slide 2 instead of locking.
     */
    @Test
    public void aGrantRefusedForGoodLetsTheIntroGoOn() {
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.nextButton.performClick();
        click(intro, "Grant Permissions");
        intro.onRequestPermissionsResult(1, shadowOf(intro).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(2, intro.pager.getCurrentItem());
    }

    /**
     * When storage is already granted and the app is already exempt, only the welcome and ready
     * slides are built, and two next clicks finish with RESULT_OK.
     */
    @Test
    public void exemptAndGrantedInstallSkipsMiddleSlides() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(Arrays.asList("Welcome to Sticker Maker for Whatsapp", "Ready to Create"), titles(intro));
        intro.nextButton.performClick();
        intro.nextButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }
}
