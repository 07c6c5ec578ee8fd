package unnamed;

public interface CrownDownloadCallback {
    /** The folder that now holds the downloaded crown. */
    void onCrownDownloaded(String folderPath);

    void onDownloadStarted();

    void onDownloadCancelled();
}
