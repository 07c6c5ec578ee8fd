package unnamed;

/**
 * Extras of the name dialog's result.
 */
public class IntentKeys {
    public static final String NAME = "name";
    public static final String COLOR = "color";
    public static final String FONT = "font";
}
