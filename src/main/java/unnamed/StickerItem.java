package unnamed;

/**
 * One cell of a sticker grid: its image URI (assets:// or file://) and whether it can be used
 * at once.
 */
public class StickerItem {
    public final String path;
    public final boolean isInternal;

    public StickerItem(String path, boolean isInternal) {
        this.path = path;
        this.isInternal = isInternal;
    }
}
