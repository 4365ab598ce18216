/*
 * Robolectric tests of the sticker editor reached from home: adding text stickers, changing their
 * colour, font and opacity, dragging, turning and scaling them by touch, adding image stickers
 * from a grid, saving a PNG, and rendering text to a bitmap. Results are judged from pixels: a
 * sticker view is drawn into a bitmap, and box() finds the bounding box of the pixels that match a
 * colour predicate. The editor keeps its stickers in a static list that survives between
 * activities, so the setup empties it and restarts the image loader singleton before each test.
 * Each test starts with the text panel open and no stickers.
 */
package minovan.textstickers.personalstickers.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.time.Duration;
import java.util.function.IntPredicate;

import minovan.textstickers.personalstickers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Text and image stickers in the editor opened from home as "Text Sticker". */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * Matches any visible, mostly red pixel, so anti-aliased text edges also count as sticker
     * text.
     */
    private static final IntPredicate RED = c -> Color.alpha(c) > 0 && Color.red(c) > 128 && Color.green(c) < 64 && Color.blue(c) < 64;
    /**
     * CONTROL and FRAME each accept one exact colour value only; they are used to find a sticker's
     * corner control and its frame in a drawing.
     */
    private static final IntPredicate CONTROL = c -> c == 0xFF1E88E5;
    private static final IntPredicate FRAME = c -> c == 0xFFBDBDBD;
    /**
     * The controller is kept so that a test can destroy the activity and check what it releases.
     */
    private ActivityController<BackgroundEraserActivity> editor;
    private BackgroundEraserActivity a;

    @Before
    public void open() {
        // stickerViews is static, so stickers from an earlier test would otherwise still be
        // counted.
        BackgroundEraserActivity.stickerViews.clear();
        // ImageLoader is a process-wide singleton; destroying it lets the editor initialise it
        // again for this test.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // The flag is reset on each run so that every test starts from the same stored value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isAlreadyShown", false).commit();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.createsticker).performClick();
        // Item 2 of the home dialog is the entry that opens this editor. Its started intent is
        // passed on so that the editor gets the same extras home sends.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        editor = Robolectric.buildActivity(BackgroundEraserActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        a = editor.get();
        a.findViewById(R.id.textMenu).performClick();
    }

    /**
     * Returns the sticker just added. This relies on the editor appending each new sticker as the
     * last child of flEditor.
     */
    private View addText(String text) {
        ((EditText) a.findViewById(R.id.edittxt)).setText(text);
        a.findViewById(R.id.btndone).performClick();
        // The 100 ms idle runs work the editor posts to the main looper after done, before the
        // sticker is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        FrameLayout editor = a.findViewById(R.id.flEditor);
        return editor.getChildAt(editor.getChildCount() - 1);
    }

    /**
     * The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // {minX, minY, maxX, maxY} of the pixels that pass the test, or null when none does.
    private static int[] box(Bitmap b, IntPredicate test) {
        // Example: if only (3,5) and (7,2) pass, r becomes {3,5,3,5} and then {3,2,7,5}.
        int[] r = null;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (!test.test(b.getPixel(x, y))) continue;
                if (r == null) r = new int[]{x, y, x, y};
                r = new int[]{Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y)};
            }
        }
        return r;
    }

    // Touches the editor frame, where the stickers lie over the photo.
    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are 0. The coordinates are in the frame's own
        // space, the same space draw() uses for a sticker.
        a.findViewById(R.id.flEditor).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Done with an empty text box only shows a toast. After that, two stickers are added and
     * checked to be distinct views that both draw red text.
     */
    @Test
    public void textBecomesStickersThatTakeColourFontAndOpacity() {
        a.findViewById(R.id.btndone).performClick();
        assertEquals("Please Enter Text!", ShadowToast.getTextOfLatestToast());
        View first = addText("Hi");
        View last = addText("Yo");
        assertEquals(2, BackgroundEraserActivity.stickerViews.size());
        assertTrue(first != last && box(draw(first), RED) != null && box(draw(last), RED) != null);

        // Colour item 3 recolours only the last sticker, the one that is selected, to pure green,
        // and the first sticker stays red.
        a.findViewById(R.id.btnsetcolor).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(box(draw(first), RED) != null);
        assertEquals(null, box(draw(last), RED));
        assertTrue(box(draw(last), c -> Color.green(c) == 255 && Color.red(c) == 0) != null);

        a.findViewById(R.id.txtrl1).performClick();
        IntPredicate green = c -> Color.alpha(c) > 0 && Color.green(c) == 255 && Color.red(c) == 0;
        int[] font1 = box(draw(last), green);
        a.findViewById(R.id.txtrl12).performClick();
        int[] font12 = box(draw(last), green);
        // assertNotEquals with a delta fails when the two widths are within 2 px, so the two fonts
        // must give clearly different text widths.
        assertNotEquals(font1[2] - font1[0], font12[2] - font12[0], 2);

        ((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(40);
        // Progress 40 gives alpha 102, which is 40% of 255. No green pixel above 102 means the
        // whole sticker is faded, not only part of it.
        Bitmap faded = draw(last);
        assertTrue(box(faded, c -> green.test(c) && Color.alpha(c) == 102) != null);
        assertEquals(null, box(faded, c -> green.test(c) && Color.alpha(c) > 102));

        // Destroying the editor must empty the static list, or the stickers would outlive the
        // activity.
        editor.destroy();
        assertTrue("leaving lets go of the stickers", BackgroundEraserActivity.stickerViews.isEmpty());
    }

    @Test
    public void oneFingerDragsAStickerAndItsCornerControlTurnsAndScalesIt() {
        // This drag happens before any sticker exists, so the frame has to accept touches on an
        // empty editor.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        touch(MotionEvent.ACTION_UP, 60, 40);
        View s = addText("Hello");
        int[] t = box(draw(s), RED);
        // The press is at the centre of the red text box, and the move adds (30, 20); the text's
        // top-left corner must shift by the same amount, within 1 px.
        touch(MotionEvent.ACTION_DOWN, (t[0] + t[2]) / 2f, (t[1] + t[3]) / 2f);
        touch(MotionEvent.ACTION_MOVE, (t[0] + t[2]) / 2f + 30, (t[1] + t[3]) / 2f + 20);
        touch(MotionEvent.ACTION_UP, (t[0] + t[2]) / 2f + 30, (t[1] + t[3]) / 2f + 20);
        int[] moved = box(draw(s), RED);
        assertEquals(t[0] + 30, moved[0], 1);
        assertEquals(t[1] + 20, moved[1], 1);

        // The control goes a quarter turn round the centre and 1.25 times as far from it.
        int[] f = box(draw(s), FRAME);
        int[] c = box(draw(s), CONTROL);
        // The frame's box gives the sticker's centre (mx, my) and the control's box gives the
        // control point (cx, cy).
        float mx = (f[0] + f[2]) / 2f, my = (f[1] + f[3]) / 2f, cx = (c[0] + c[2]) / 2f, cy = (c[1] + c[3]) / 2f;
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // The move turns the vector from the centre to the control a quarter turn and scales it by
        // 1.25. Example: centre (100,100) and control (140,120) give the point (75,150).
        touch(MotionEvent.ACTION_MOVE, mx - 1.25f * (cy - my), my + 1.25f * (cx - mx));
        touch(MotionEvent.ACTION_UP, mx - 1.25f * (cy - my), my + 1.25f * (cx - mx));
        // After a quarter turn the text's width becomes its height. Each new side must be 1.25
        // times the old opposite side, within 4 px.
        int[] turned = box(draw(s), RED);
        assertEquals(1.25f * (t[2] - t[0]), turned[3] - turned[1], 4);
        assertEquals(1.25f * (t[3] - t[1]), turned[2] - turned[0], 4);
    }

    @Test
    public void stickerGridShowsAssetThumbnailsAndATapAddsOneThatKeepsItsPicture() throws Exception {
        View text = addText("Hi");
        a.findViewById(R.id.emojiMenu).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = a.findViewById(R.id.horizontal_gridView);
        // The grid offers four assets, and their thumbnails load off the main thread.
        assertEquals(4, grid.getCount());
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.ivpip_tiny);
        // The loop waits up to 250 × 20 ms = 5 s in real time, idling the main looper each time so
        // the loader's posted result can reach the ImageView.
        for (int i = 0; i < 250 && thumb.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Bitmap circle = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertTrue(RED.test(circle.getPixel(48, 48)));

        // Tapping item 0 must close the panel and add an image sticker as the second entry; its
        // red content must be square within 2 px.
        grid.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, a.findViewById(R.id.frme).getVisibility());
        assertEquals(2, BackgroundEraserActivity.stickerViews.size());
        View image = BackgroundEraserActivity.stickerViews.get(1);
        int[] shown = box(draw(image), RED);
        assertEquals(shown[2] - shown[0], shown[3] - shown[1], 2);

        // A colour, then a font, are for the text sticker, not the image added after it.
        a.findViewById(R.id.btnsetcolor).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        a.findViewById(R.id.txtrl2).performClick();
        assertArrayEquals(shown, box(draw(image), RED));
        assertEquals(null, box(draw(text), RED));
    }

    @Test
    public void doneSavesAPngWithTheStickersButNotTheirControls() {
        // AsyncTasks run inline on the calling thread, so the save has finished by the time the
        // main looper has been idled once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addText("Hi");
        // The sticker added last is selected and shows its control, so the PNG check below proves
        // that controls are left out when saving.
        assertTrue(box(draw(addText("Yo")), CONTROL) != null);
        a.findViewById(R.id.iv_done).performClick();
        shadowOf(getMainLooper()).idle();
        // The PNG is looked for in a folder named after the app under external storage, and the
        // first file listed is decoded.
        File[] saved = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)).listFiles();
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        int[] text = box(png, RED);
        assertTrue(text[2] - text[0] > 100);
        // Any visible pixel with green or blue above 64 fails the test, so the file may hold only
        // the red text and transparency.
        assertEquals(null, box(png, c -> Color.alpha(c) > 0 && (Color.green(c) > 64 || Color.blue(c) > 64)));
    }

    /**
     * renderText takes text, a size, a colour and an asset font name, where "default" and null
     * select the default typeface.
     */
    @Test
    public void renderTextUsesTheNamedAssetFontAndGrowsWithTheSize() {
        // font/1 is monospaced; font/12 and the default typeface are not.
        assertEquals(a.renderText("iiii", 150, Color.RED, "1").getWidth(), a.renderText("MMMM", 150, Color.RED, "1").getWidth());
        for (String font : new String[]{"12", "default", null}) {
            assertTrue(a.renderText("iiii", 150, Color.RED, font).getWidth() * 2 < a.renderText("MMMM", 150, Color.RED, font).getWidth());
        }
        Bitmap small = a.renderText("Hi", 100, Color.RED, null);
        Bitmap big = a.renderText("Hi", 200, Color.RED, null);
        // Doubling the size from 100 to 200 must double the width within 2 px and the height
        // within 4 px.
        assertEquals(2 * small.getWidth(), big.getWidth(), 2);
        assertEquals(2 * small.getHeight(), big.getHeight(), 4);
        // renderText keeps the bitmap it returns in textPreviewBitmap, so the last call's result
        // is the one stored there.
        assertTrue(big == a.textPreviewBitmap);
    }
}
