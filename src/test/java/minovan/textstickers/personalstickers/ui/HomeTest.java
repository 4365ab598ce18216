/*
 * These tests cover the home screen and the screens it opens, all built in Robolectric. Each one
 * clicks a home button and then either checks the intent it started or builds the next screen from
 * that intent with follow. Every test starts with the intro flag set to false, so MainActivity
 * starts no intro at launch and the first started intent comes from the button under test. follow
 * and assertBackLeadsHome are shared with the other UI tests, which chain screens the same way and
 * check that leaving returns to MainActivity.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.maker.StickerPackListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before each test so that the pending-intent queue holds only what the test triggers.
     */
    @Before
    public void introAlreadyShown() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isAlreadyShown", false).commit();
    }

    /**
     * Takes the next started intent off the activity's queue, checks which screen it targets, and
     * then creates, starts and resumes that screen with the same intent, so any extras the sender
     * set reach it.
     */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Leaving must both finish the screen and start MainActivity with CLEAR_TOP set, so that any
     * screens above home are dropped.
     */
    static void assertBackLeadsHome(Activity screen) {
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void homeShowsButtonsAndOneBannerAcrossResumes() {
        // A pause and resume cycle must leave exactly one banner in the container, not one per
        // resume.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        assertNull("intro not shown again", shadowOf(home).getNextStartedActivity());
        for (int id : new int[]{R.id.createsticker, R.id.addsticker, R.id.howtouse, R.id.privacy,
                R.id.rate, R.id.share, R.id.more}) {
            // Each of the seven home buttons must have a listener attached.
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.last)).getChildCount());
    }

    @Test
    public void helpShowsLoadedInterstitialAndLeadsBackHome() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.howtouse).performClick();
        // Reads the private interstitial field, which is null once the ad has been shown.
        assertNull("shown interstitial released", ReflectionHelpers.getField(home, "facebookInterstitial"));
        assertTrue(home.isFinishing());

        // The home screen finishes itself and hands over to the help screen.
        HowtoUse help = follow(home, HowtoUse.class);
        help.onResume();
        assertEquals(1, ((LinearLayout) help.findViewById(R.id.last)).getChildCount());
        assertEquals(1, ((LinearLayout) help.findViewById(R.id.banner_container)).getChildCount());
        help.findViewById(R.id.backbtn).performClick();
        assertBackLeadsHome(help);
    }

    @Test
    public void privacyLoadsPolicyAndBackKeyLeadsHome() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.privacy).performClick();
        PrivacyActivity privacy = follow(home, PrivacyActivity.class);
        privacy.onResume();
        // The policy page is loaded with the app's package as its query, and it is checked by
        // suffix.
        String url = shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url.endsWith("privacypolicy_view.php?a=minovan.textstickers.personalstickers"));
        assertEquals(1, ((LinearLayout) privacy.findViewById(R.id.banner_container)).getChildCount());
        // Both the key down and the key up are sent, as a real back press delivers them.
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertBackLeadsHome(privacy);
    }

    @Test
    public void rateShareAndMoreSendTheirIntents() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for this package.
        assertEquals("market://details?id=minovan.textstickers.personalstickers", rate.getDataString());

        home.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is wrapped in a chooser, so the real SEND intent sits in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=minovan.textstickers.personalstickers"));

        home.findViewById(R.id.more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().contains("morebydeveloper_view.php"));
    }

    @Test
    public void packListShowsEachPackWithItsStickerCount() throws Exception {
        // Packs are the subfolders of Stickers in the app's files directory; the stickers of a
        // pack are the files inside it.
        File stickers = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Stickers");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.addsticker).performClick();
        StickerPackListActivity empty = follow(home, StickerPackListActivity.class);
        // With no Stickers folder yet, the list is empty.
        assertEquals(0, empty.getListView().getCount());

        new File(stickers, "empty").mkdirs();
        new File(stickers, "two").mkdirs();
        new File(stickers, "two/1.png").createNewFile();
        new File(stickers, "two/2.png").createNewFile();
        // A fresh list activity is set up after the folders exist.
        StickerPackListActivity list = Robolectric.setupActivity(StickerPackListActivity.class);
        ListView packs = list.getListView();
        assertEquals(2, packs.getCount());
        // The two entries are joined and checked with contains, so the test does not depend on
        // list order.
        String shown = packs.getItemAtPosition(0) + "|" + packs.getItemAtPosition(1);
        assertTrue(shown, shown.contains("two (2 stickers)") && shown.contains("empty (0 stickers)"));
        // Back finishes the list and returns home, like the other screens.
        list.onBackPressed();
        assertBackLeadsHome(list);
    }
}
