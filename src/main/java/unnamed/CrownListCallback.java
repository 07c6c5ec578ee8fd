package unnamed;

public interface CrownListCallback {
    /** Names of the server's crowns, without the ".png" ending. */
    void onCrownNamesLoaded(String[] names);

    void onLoadingChanged(boolean loading);
}
