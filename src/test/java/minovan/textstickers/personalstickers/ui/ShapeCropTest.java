/*
 * These tests cover getting a photo into the crop screen, cutting it and handing the cut to the
 * eraser. A camera result is faked by writing temp.jpg to external storage. A gallery pick is
 * served by the Media provider, which always reports an orientation of 90 and opens whichever file
 * photo points to. Both photo sources use the same 64x32 striped JPEG, so rotation and scaling can
 * be checked by sampling the stripe colour with assertNear. cropScreen waits 1500 ms for the crop
 * view to load. assertCut then decodes result.png and compares one inside pixel against the source
 * and one outside pixel against full transparency.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.common.AppState;
import minovan.textstickers.personalstickers.editor.BitmapLoader;
import minovan.textstickers.personalstickers.shapecrop.view.CropView;
import minovan.textstickers.personalstickers.shapecrop.view.DotCropShape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShapeCropTest {
    /**
     * Four stripes, each 16 pixels wide across the 64-pixel photo.
     */
    static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * A fresh home screen for each test; every flow starts from its create-sticker button.
     */
    MainActivity home;

    /** The gallery: one photo, ORIENTATION 90. */
    public static class Media extends ContentProvider {
        /**
         * Tests set this before a pick. A missing file makes openFile throw FileNotFoundException.
         */
        static File photo;
        public boolean onCreate() { return true; }
        public MatrixCursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Columns come from the caller's projection, and the row holds one value. A projection
            // with any other number of columns makes addRow throw.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{90});
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void home() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isAlreadyShown", false).commit();
        // External storage is mounted so that the camera output file can be created there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches the first test's storage roots.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        home = Robolectric.setupActivity(MainActivity.class);
    }

    /** A 64x32 JPEG of the STRIPES, left to right, and an EXIF orientation. */
    static File jpeg(File file, int orientation) throws IOException {
        Bitmap b = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        // x / 16 maps columns 0-15 to RED, 16-31 to GREEN, 32-47 to BLUE and 48-63 to YELLOW.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) b.setPixel(x, y, STRIPES[x / 16]);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation is written into the saved file afterwards, because Bitmap.compress
        // writes no EXIF.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    static void assertNear(int expected, int actual) {
        int d = 0;
        // Adds up the absolute difference of blue, green and red, the low three bytes, to absorb
        // JPEG loss. For expected 0xFFFF0000 and actual 0xFFF0100A, d = 15 + 16 + 10 = 41, which
        // passes.
        for (int s = 0; s < 24; s += 8) d += Math.abs((expected >> s & 255) - (actual >> s & 255));
        // Also demands full opacity. The unsigned shift reads alpha as 0-255.
        assertTrue(Integer.toHexString(actual), d < 60 && actual >>> 24 == 255);
    }

    /** Create sticker, then the dialog's item; returns the intent started. */
    Intent choose(int item) {
        // The dialog opens on the click, so it is the latest one when the item is clicked.
        home.findViewById(R.id.createsticker).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(home).getNextStartedActivity();
    }

    ShapeCropActivity cropScreen() {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ShapeCropActivity.class.getName(), next.getComponent().getClassName());
        ShapeCropActivity crop = Robolectric.buildActivity(ShapeCropActivity.class, next).setup().get();
        // Lets the crop screen's delayed image loading run before the test touches the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return crop;
    }

    ShapeCropActivity cameraCrop(int orientation) throws IOException {
        Intent camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Written to the path the crop screen reads after the camera returns OK.
        jpeg(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), orientation);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        return cropScreen();
    }

    /** The photo turned a quarter clockwise, scaled to 160x320: stripes from top to bottom. */
    static void assertTurnedUpright(ShapeCropActivity crop) {
        Bitmap shown = crop.cropView.sourceBitmap;
        assertEquals(160, shown.getWidth());
        assertEquals(320, shown.getHeight());
        // Turning the 64x32 photo gives 32x64, and scaling by 5 gives 160x320. Each stripe becomes
        // an 80-pixel band, sampled at its middle: y = 40, 120, 200, 280, with x = 80.
        for (int i = 0; i < 4; i++) assertNear(STRIPES[i], shown.getPixel(80, 40 + 80 * i));
    }

    static void stroke(View v, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last is UP and any pairs between are MOVE. A single pair
            // sends only DOWN, so taps are passed as the same point twice.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
        }
    }

    static void pick(ShapeCropActivity crop, int position) {
        // Idles first so that the RecyclerView has laid out and bound the item holders being
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) crop.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Undo, redo, crop and close icons: enabled, enabled, can crop, back. */
    static void assertIcons(ShapeCropActivity crop, boolean undo, boolean redo, boolean cut, boolean back) {
        int[] ids = {R.id.iv_pre, R.id.iv_pro, R.id.iv_crop, R.id.iv_close};
        int[] res = {undo ? R.drawable.chexiao1 : R.drawable.chexiao2,
                redo ? R.drawable.chongzuo1 : R.drawable.chongzuo2,
                cut ? R.drawable.selector_crop_finish : R.drawable.crop_quxiao,
                back ? R.drawable.selector_crop_back : R.drawable.selector_crop_cancel};
        for (int i = 0; i < 4; i++) {
            ImageView icon = crop.findViewById(ids[i]);
            // Each icon is identified by the resource id its drawable was created from.
            assertEquals(res[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** Crop opens the editor on a w x h cut from photo point (l, t): photo at (ix, iy), clear at (ox, oy). */
    static Intent assertCut(ShapeCropActivity crop, float l, float t, float w, float h,
                            int ix, int iy, int ox, int oy) {
        crop.findViewById(R.id.iv_crop).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(BackgroundEraserActivity.class.getName(), editor.getComponent().getClassName());
        File file = new File(crop.getCacheDir(), "result.png");
        assertEquals(file.getPath(), AppState.cropResultPath);
        Bitmap cut = BitmapFactory.decodeFile(file.getPath());
        // Width and height may each be off by up to 4 pixels.
        assertEquals(w, cut.getWidth(), 4);
        assertEquals(h, cut.getHeight(), 4);
        // The cut's origin is photo point (l, t), so source pixel (ix, iy) is found at (ix - l, iy
        // - t) in the cut.
        assertNear(crop.cropView.sourceBitmap.getPixel(ix, iy), cut.getPixel(Math.round(ix - l), Math.round(iy - t)));
        // A point outside the shape must be fully transparent.
        assertEquals(0, Color.alpha(cut.getPixel(ox, oy)));
        return editor;
    }

    @Test
    public void cameraPhotoOpensCropScreenTurnedByExif() throws IOException {
        assertTurnedUpright(cameraCrop(ExifInterface.ORIENTATION_ROTATE_90));
    }

    @Test
    public void galleryPickOpensCropScreenTurnedByOrientationColumn() throws IOException {
        // The photo itself has NORMAL orientation, so the quarter turn can only come from the
        // provider's orientation value of 90.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.photo = jpeg(new File(home.getCacheDir(), "pick.jpg"), ExifInterface.ORIENTATION_NORMAL);
        Intent pick = choose(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTurnedUpright(cropScreen());
    }

    @Test
    public void aGalleryPickThatCannotBeOpenedLeadsBackHome() {
        Robolectric.setupContentProvider(Media.class, "media");
        // The file is never written, so opening the picked URI fails.
        Media.photo = new File(home.getCacheDir(), "gone.jpg");
        shadowOf(home).receiveResult(choose(1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShapeCropActivity crop = Robolectric.buildActivity(ShapeCropActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().destroy().get();
        HomeTest.assertBackLeadsHome(crop);
    }

    @Test
    public void templateDotsAndManualEachCutThePhotoIntoTheEditor() throws IOException {
        ShapeCropActivity crop = cameraCrop(ExifInterface.ORIENTATION_NORMAL);
        CropView view = crop.cropView;
        // Photo 320x160, centred; crop_3's circle spans 97 of its 128 pixels.
        float top = (view.getHeight() - 160) / 2f, r = Math.min(320, view.getHeight()) * 49 / 128f;

        pick(crop, 4);
        // Template 4 starts centred at photo (160, 80), and dragging 20 pixels left moves its
        // centre to (140, 80). Its box is therefore 2r wide, from 140 - r, and clamped vertically
        // to the photo's 160 rows.
        stroke(view, 100, 100, 80, 100, 80, 100);
        Intent editor = assertCut(crop, 140 - r, 80 - Math.min(80, r), 2 * r, Math.min(160, 2 * r), 150, 80, 0, 0);
        Bitmap cut = BitmapFactory.decodeFile(AppState.cropResultPath);
        BackgroundEraserActivity erase = Robolectric.buildActivity(BackgroundEraserActivity.class, editor).setup().get();
        Bitmap edited = ((BitmapDrawable) erase.drawingImageView.getDrawable()).getBitmap();
        // The cut in result.png is exactly what the eraser opens on.
        assertTrue("the editor opens on the cut", cut.sameAs(edited));

        pick(crop, 0);
        stroke(view, 60, top + 20, 60, top + 20);
        stroke(view, 260, top + 20, 260, top + 20);
        // Two dots enable undo, but not cropping, so clicking crop starts nothing.
        assertIcons(crop, true, false, false, true);
        crop.findViewById(R.id.iv_crop).performClick();
        assertNull(shadowOf(crop).getNextStartedActivity());
        stroke(view, 160, top + 140, 160, top + 140);
        // The third dot at (160, 140) closes a triangle with bounds 60-260 by 20-140, which is
        // 200x120. The corner point (2, 110) lies outside it.
        assertCut(crop, 60, 20, 200, 120, 120, 40, 2, 110);

        pick(crop, 1);
        // The manual path runs along y 20 from x 40 to 280, then diagonally back to (40, 140),
        // which gives a 240x120 box. Point (235, 115) is below that diagonal, so it is clear.
        stroke(view, 40, top + 20, 160, top + 20, 280, top + 20, 40, top + 140);
        assertCut(crop, 40, 20, 240, 120, 100, 40, 235, 115);
    }

    @Test
    public void undoRedoStepOverMovesAndIconsFollowThenCloseGoesHome() throws IOException {
        ShapeCropActivity crop = cameraCrop(ExifInterface.ORIENTATION_NORMAL);
        // Before any touch, undo and redo are off, crop is available and the close icon is cancel.
        assertIcons(crop, false, false, true, false);
        // One drag is one undo step and switches the close icon to back.
        stroke(crop.cropView, 100, 100, 120, 90, 120, 90);
        assertIcons(crop, true, false, true, true);
        crop.findViewById(R.id.iv_pre).performClick();
        assertIcons(crop, false, true, true, true);
        crop.findViewById(R.id.iv_pro).performClick();
        assertIcons(crop, true, false, true, true);
        // Close finishes the crop screen and starts MainActivity.
        crop.findViewById(R.id.iv_close).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void undoAndRedoStepInOrderAndANewTapDropsTheUndoneSteps() {
        // The crop view is built directly, without an activity or a photo, with dot cropping on an
        // 80x40 area.
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null);
        view.cropShape = new DotCropShape(view.getContext(), 80, 40);
        // Taps at (10, 5), (40, 20) and (70, 35) make three dots, which is enough to crop.
        for (int x = 10; x < 80; x += 30) stroke(view, x, x / 2, x, x / 2);
        view.cropShape.undo();
        assertFalse(view.canCrop());
        view.cropShape.redo();
        assertTrue(view.canCrop());
        view.cropShape.undo();
        view.cropShape.undo();
        // A new tap after two undos drops the undone step, so the following redo changes nothing.
        // Only two dots remain, so crop stays off.
        stroke(view, 40, 35, 40, 35);
        view.cropShape.redo();
        assertFalse(view.canRedo() || view.canCrop());
    }

    @Test
    public void loaderSamplesDownToFitAndTurnsByExif() throws IOException {
        File file = jpeg(new File(home.getCacheDir(), "a.jpg"), ExifInterface.ORIENTATION_ROTATE_270);
        // A 32x64 request does not shrink the 64-wide photo.
        assertEquals(64, BitmapLoader.decodeBitmap(file, 32, 64).getWidth());
        Bitmap small = BitmapLoader.decodeBitmap(file, 20, 20);
        // A 20x20 request samples down to 128 pixels in all, so 64x32 becomes 16x8 in some
        // orientation.
        assertEquals(16 * 8, small.getWidth() * small.getHeight());
        Bitmap turned = BitmapLoader.adjustBitmap(file, small);
        // The 270 turn stands the 16x8 result upright, with the first stripe, RED, at the bottom
        // and the last, YELLOW, at the top.
        assertEquals(16, turned.getHeight());
        assertNear(Color.RED, turned.getPixel(4, 14));
        assertNear(Color.YELLOW, turned.getPixel(4, 1));
    }
}
