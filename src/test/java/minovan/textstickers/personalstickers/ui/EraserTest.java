/*
 * Each test in this suite runs against a fresh eraser screen built over a blue PNG in the cache
 * directory. The test sends synthetic touch events straight to the drawing view and reads pixel
 * alpha from the bitmap behind its drawable: 255 means untouched and 0 means erased. The send
 * helper builds one MotionEvent with any number of pointers, and stroke builds a one-finger path
 * from it, so erasing, pinching and a finger added mid-stroke all use the same input path. Tests
 * that save first swap AsyncTask's executor for an inline one and then idle the main looper, so
 * the file, the toast and the next activity all exist before the asserts.
 */
package minovan.textstickers.personalstickers.ui;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.common.AppState;
import minovan.textstickers.personalstickers.editor.TouchImageView;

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

/**
 * The editor opened on a 300x300 opaque crop result: erasing, undo and redo, the brush bars, zoom,
 * saving, the photo menu (also from a text-sticker editor) and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    /**
     * The activity under test, rebuilt before every test.
     */
    private BackgroundEraserActivity a;
    /**
     * The drawing view whose drawable bitmap holds the erased pixels the tests read.
     */
    private TouchImageView iv;

    @Before
    public void open() throws Exception {
        // Every pixel starts opaque blue, so any alpha of 0 can only come from erasing.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "result.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both statics are set before the activity is built, because it is created after them and
        // opens this crop result in non-text mode.
        AppState.cropResultPath = f.getPath();
        MainActivity.isTextStickerChosen = false;
        a = Robolectric.buildActivity(BackgroundEraserActivity.class).setup().get();
        // Runs any work posted during setup before the views are looked up.
        shadowOf(getMainLooper()).idle();
        iv = a.findViewById(R.id.drawingImageView);
    }

    /**
     * Reads alpha in bitmap coordinates, not view coordinates; the zoom test shows the two can
     * differ.
     */
    private int alpha(int x, int y) {
        return Color.alpha(((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(x, y));
    }

    // Sends one event whose pointers are at the given x, y pairs.
    private void send(int action, float... xy) {
        // Values come in x, y pairs, so n is the pointer count; an odd trailing value is dropped
        // by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0 to n-1 in argument order, so the second pair is always pointer 1.
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Down and event times, meta and button state, device, edge flags, source and flags are
        // all 0, with precision 1. A caller that adds a pointer must put its index above bit 8 of
        // the action itself, as in ACTION_POINTER_DOWN | 1 << 8.
        iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // One finger from (x0, y) to (x1, y) in the given number of moves; lifted when up is set.
    private void stroke(float x0, float x1, float y, int moves, boolean up) {
        send(ACTION_DOWN, x0, y);
        for (int i = 1; i <= moves; i++) {
            // For x0 20, x1 100 and 5 moves, the finger passes x = 36, 52, 68, 84 and 100, with
            // the last move at x1.
            send(ACTION_MOVE, x0 + (x1 - x0) * i / moves, y);
        }
        // Leaving the finger down lets a test add a second pointer while the stroke is still open.
        if (up) {
            send(ACTION_UP, x1, y);
        }
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Idles first so that any posted navigation has run before the started intent is read.
     */
    private void assertWentHome() {
        shadowOf(getMainLooper()).idle();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void strokeErasesAndUndoRedoFollow() {
        // The row at y 50 is erased, while a point 100 pixels lower stays opaque; undo then
        // restores the pixel and redo clears it again.
        stroke(20, 100, 50, 5, true);
        assertEquals(0, alpha(60, 50));
        assertEquals(255, alpha(60, 150));
        click(R.id.iv_undo);
        assertEquals(255, alpha(60, 50));
        click(R.id.iv_redo);
        assertEquals(0, alpha(60, 50));
    }

    @Test
    public void widthAndOffsetBarsChangeWhatAStrokeClears() {
        SeekBar width = a.findViewById(R.id.sb_width);
        stroke(20, 100, 30, 5, true);
        // At the default width, a stroke at y 30 does not reach a point 50 pixels below it.
        assertEquals(255, alpha(60, 80));
        // A width progress of 150 makes the same stroke wide enough to clear that point.
        width.setProgress(150);
        stroke(20, 100, 30, 5, true);
        assertEquals(0, alpha(60, 80));
        width.setProgress(0);
        ((SeekBar) a.findViewById(R.id.sb_offset)).setProgress(100);
        stroke(200, 280, 260, 5, true);
        assertEquals(0, alpha(240, 160));
        assertEquals(255, alpha(240, 260));
    }

    @Test
    public void twoFingersZoomThenAStrokeClearsUnderTheFinger() {
        send(ACTION_DOWN, 100, 100);
        // The second finger goes down 50 pixels from the first and spreads to 100 pixels, which
        // gives the zoom of 2 asserted below.
        send(ACTION_POINTER_DOWN | 1 << 8, 100, 100, 150, 100);
        send(ACTION_MOVE, 100, 100, 200, 100);
        send(ACTION_POINTER_UP | 1 << 8, 100, 100, 200, 100);
        send(ACTION_UP, 100, 100);
        assertEquals(2f, iv.getCurrentZoom(), 0.001f);
        assertEquals(255, alpha(100, 100));
        // A pinch erases nothing and records no undo step.
        assertFalse(a.findViewById(R.id.iv_undo).isEnabled());

        stroke(200, 260, 150, 5, true);
        // At zoom 2 the stroke clears bitmap point (165, 125), while bitmap point (230, 150) stays
        // opaque. Drawing the view onto a bitmap of its own size shows the clear pixel at the
        // finger's screen point (230, 150).
        assertEquals(0, alpha(165, 125));
        assertEquals(255, alpha(230, 150));
        Bitmap shown = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(), Bitmap.Config.ARGB_8888);
        iv.draw(new Canvas(shown));
        assertEquals(0, Color.alpha(shown.getPixel(230, 150)));
        assertEquals(255, Color.alpha(shown.getPixel(230, 200)));
    }

    @Test
    public void doneSavesA512PngWithTheErasedAreaClearAndGoesHome() {
        // Runs the save's background task on the calling thread, so it finishes within the click
        // and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The view size is taken to scale points into the 512x512 output: x becomes 60*512/w.
        // Multiplying before dividing keeps the integer result from shrinking to 0 early.
        int w = iv.getWidth();
        int h = iv.getHeight();
        stroke(20, 100, 50, 5, true);
        click(R.id.iv_done);
        shadowOf(getMainLooper()).idle();

        // The save folder is named after app_name under external storage, and exactly one file is
        // expected in it.
        File[] saved = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(512, png.getWidth());
        assertEquals(512, png.getHeight());
        assertEquals(0, Color.alpha(png.getPixel(60 * 512 / w, 50 * 512 / h)));
        // An exact match with BLUE shows that untouched pixels keep their colour and full alpha
        // through the PNG.
        assertEquals(Color.BLUE, png.getPixel(60 * 512 / w, 120 * 512 / h));
        assertWentHome();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sticker Created"));
    }

    @Test
    public void aSaveThatCannotBeWrittenIsNotToldAsCreated() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A plain file with the folder's name means the save has nowhere to write its PNG.
        new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)).createNewFile();
        click(R.id.iv_done);
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Sticker Created"));
    }

    @Test
    public void photoMenuCapturesChoosesAndRemoves() {
        click(R.id.galleryMenu);
        // Item 0 is the camera. Its output is a content URI from the app's ".provider" authority,
        // and an OK result leads to the crop screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals(a.getPackageName() + ".provider", out.getAuthority());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(ShapeCropActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(R.id.galleryMenu);
        // Item 1 is the gallery. The picked URI is stored in AppState.selectedImageUri before the
        // crop screen starts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(ShapeCropActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(picked, AppState.selectedImageUri);

        click(R.id.galleryMenu);
        // Item 2 removes the photo, and the drawable is left holding a null bitmap.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
    }

    @Test
    public void fromATextStickerAGalleryPhotoCroppedBecomesTheEditorsImage() throws IOException {
        // With this flag false, MainActivity starts nothing at launch, so the next started
        // activity is the one the dialog item opens.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isAlreadyShown", false).commit();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.createsticker).performClick();
        // Item 2 of the create dialog opens the editor in text-sticker mode through its own
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ActivityController<BackgroundEraserActivity> text =
                Robolectric.buildActivity(BackgroundEraserActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Serves the gallery pick from ShapeCropTest's one-photo provider.
        Robolectric.setupContentProvider(ShapeCropTest.Media.class, "media");
        ShapeCropTest.Media.photo = ShapeCropTest.jpeg(new File(home.getCacheDir(), "pick.jpg"), ExifInterface.ORIENTATION_NORMAL);
        text.get().findViewById(R.id.galleryMenu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(text.get()).getNextStartedActivityForResult().intent;
        shadowOf(text.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShapeCropActivity crop = HomeTest.follow(text.get(), ShapeCropActivity.class);
        // The text-mode editor is destroyed before the crop screen's delayed load runs, which the
        // 1500 ms idle lets happen.
        text.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        crop.findViewById(R.id.iv_crop).performClick();
        BackgroundEraserActivity editor = HomeTest.follow(crop, BackgroundEraserActivity.class);
        Bitmap shown = ((BitmapDrawable) editor.drawingImageView.getDrawable()).getBitmap();
        // The editor opened from the crop shows exactly the bitmap saved at the crop result path.
        assertTrue(BitmapFactory.decodeFile(AppState.cropResultPath).sameAs(shown));
    }

    @Test
    public void backAsksThenYesGoesHome() {
        click(R.id.back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure to go back ???", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog finishes the editor and starts MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertWentHome();
    }

    @Test
    public void onlyTheLastTenStrokesCanBeUndone() {
        ((SeekBar) a.findViewById(R.id.sb_width)).setProgress(0);
        for (int i = 0; i < 11; i++) {
            stroke(20, 100, 15 + 25 * i, 3, true);
        }
        for (int i = 0; i < 11; i++) {
            // One more undo than the history allows; the extra click must change nothing.
            click(R.id.iv_undo);
        }
        // The first stroke stays erased because only the ten most recent strokes were kept for
        // undo.
        assertEquals(0, alpha(60, 15));
        for (int i = 1; i < 11; i++) {
            assertEquals(255, alpha(60, 15 + 25 * i));
        }
    }

    @Test
    public void aSecondFingerDropsAStrokeShorterThanTwentyMoves() {
        stroke(20, 100, 50, 5, false);
        // A second finger after only 5 moves discards the stroke: the pixels stay opaque and undo
        // stays disabled.
        send(ACTION_POINTER_DOWN | 1 << 8, 100, 50, 150, 150);
        send(ACTION_UP, 100, 50);
        assertEquals(255, alpha(60, 50));
        assertFalse(a.findViewById(R.id.iv_undo).isEnabled());

        // With 20 moves, the stroke survives the second finger.
        stroke(20, 100, 200, 20, false);
        send(ACTION_POINTER_DOWN | 1 << 8, 100, 200, 150, 100);
        // Moving both fingers here continues the erase to x 180 instead of zooming, so the zoom
        // stays exactly 1 and (160, 200) is cleared.
        send(ACTION_MOVE, 180, 200, 250, 100);
        send(ACTION_UP, 180, 200);
        assertEquals(1f, iv.getCurrentZoom(), 0f);
        assertEquals(0, alpha(60, 200));
        assertEquals(0, alpha(160, 200));
        assertTrue(a.findViewById(R.id.iv_undo).isEnabled());
    }
}
