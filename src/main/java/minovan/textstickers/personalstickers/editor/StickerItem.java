package minovan.textstickers.personalstickers.editor;

/**
 * One entry of the editor's sticker grid: an image uri, either an {@code assets://} path or a
 * {@code file://} path.
 */
public class StickerItem {
    public String path;
    public boolean isAsset;

    public StickerItem(String path) {
        this.path = path;
        isAsset = path.startsWith("assets://");
    }
}
