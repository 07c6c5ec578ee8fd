package unnamed;

/**
 * The first 16 characters of the signing key's hash, set when the main screen starts.
 */
public class AppKey {
    public static String value;
}
