/*
 * Fetches the crown server's list for one mode as UTF-8 text and hands the trimmed, non-blank
 * lines to the callback. Loading is switched on in onPreExecute and off in onPostExecute, before
 * any names are delivered.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnovel.nameart.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the crown server's list: one crown name a line, without ".png". When the server can't
 * be reached the list stays as it is.
 */
public class CrownListTask extends AsyncTask<Void, Void, String[]> {
    private final CrownListCallback callback;
    private final String listUrl;

    public <T extends Context & CrownListCallback> CrownListTask(T context, int mode) {
        this.callback = context;
        // The mode integer is sent as the "mode" query parameter.
        this.listUrl = context.getString(R.string.crown_server) + "crowns?mode=" + mode;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadingChanged(true);
    }

    @Override
    protected String[] doInBackground(Void... params) {
        ArrayList<String> names = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(listUrl).openStream(), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
        } catch (IOException e) {
            // Null marks a failed read, and any lines already read are dropped. onPostExecute then
            // only clears the loading flag and delivers no names.
            return null;
        }
        return names.toArray(new String[0]);
    }

    @Override
    protected void onPostExecute(String[] names) {
        callback.onLoadingChanged(false);
        if (names != null) {
            callback.onCrownNamesLoaded(names);
        }
    }
}
