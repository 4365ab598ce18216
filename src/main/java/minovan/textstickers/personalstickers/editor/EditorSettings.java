package minovan.textstickers.personalstickers.editor;

/**
 * Sticker opacity shared by the editor: the alpha a new sticker starts at, and the last value of
 * the opacity bar (0 to 100).
 */
public class EditorSettings {
    public static float defaultOpacity = 0.7f;
    public static int opacity = 70;
}
