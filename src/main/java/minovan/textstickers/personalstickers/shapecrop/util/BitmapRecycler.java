package minovan.textstickers.personalstickers.shapecrop.util;

import android.graphics.Bitmap;

/**
 * Frees bitmaps that are no longer shown.
 */
public class BitmapRecycler {
    /** Recycles each bitmap that is neither null nor recycled already. */
    public static void recycle(Bitmap[] bitmaps) {
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) b.recycle();
        }
    }
}
