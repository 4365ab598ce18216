package minovan.textstickers.personalstickers.common;

import android.net.Uri;

/**
 * Values handed from one screen to the next: the picked gallery image for the crop screen, and the
 * crop result file for the editor.
 */
public class AppState {
    /** A picked gallery image; null means the camera's temp.jpg. */
    public static Uri selectedImageUri;
    /** The PNG the crop screen wrote last. */
    public static String cropResultPath;
}
