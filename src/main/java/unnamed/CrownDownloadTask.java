/*
 * Downloads one file from the crown server address into a folder under the app's files directory.
 * onDownloadStarted fires before the work begins, and then one of onCrownDownloaded or
 * onDownloadCancelled fires on completion. Data goes to a ".part" file that is renamed into place
 * only after the stream ends.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnovel.nameart.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one crown from the crown server into files/<folder>/<name>. A failed download
 * leaves no file behind and is reported as cancelled.
 */
public class CrownDownloadTask extends AsyncTask<Void, Void, String> {
    private final CrownDownloadCallback callback;
    private final String url;
    private final File folder;
    private final String name;

    /**
     * The bound makes the caller pass a Context that is also the callback.
     */
    public <T extends Context & CrownDownloadCallback> CrownDownloadTask(T context, String path, String folder, String name) {
        this.callback = context;
        this.url = context.getString(R.string.crown_server) + path;
        this.folder = new File(context.getFilesDir(), folder);
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        callback.onDownloadStarted();
    }

    @Override
    protected String doInBackground(Void... params) {
        // If the folder can't be made, opening the output stream throws and the catch below
        // reports failure.
        folder.mkdirs();
        File partial = new File(folder, name + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Removes the incomplete file. The null makes onPostExecute report a cancel.
            partial.delete();
            return null;
        }
        // Both streams are closed by this point. A failed rename also reports a cancel.
        return partial.renameTo(new File(folder, name)) ? folder.getAbsolutePath() : null;
    }

    @Override
    protected void onPostExecute(String folderPath) {
        if (folderPath != null) {
            callback.onCrownDownloaded(folderPath);
        } else {
            callback.onDownloadCancelled();
        }
    }
}
