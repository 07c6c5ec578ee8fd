package unnamed;

/**
 * One crown of the online list: a saved file (file:// path) or a name on the crown server.
 */
public class CrownItem {
    public final String path;
    public final boolean isLocal;

    public CrownItem(String path, boolean isLocal) {
        this.path = path;
        this.isLocal = isLocal;
    }
}
