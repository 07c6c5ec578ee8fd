/*
 * Drives the crown-picking flow under Robolectric: the editor starts the crowns screen for a
 * result, the crowns screen can start the online list, and each screen's result is handed back by
 * hand with receiveResult. A local HTTP server on port 8642 serves files from stubs/crownserver,
 * and downloaded crowns are expected in the app's files directory under cakeandroid. The helpers
 * keep the pending requests and the crowns activity in fields, so openEditor must run before
 * openCrowns or openOnline, and openCrowns must run before stickerAdded.
 */
package com.ixnovel.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import crownserver.CrownServer;

@RunWith(RobolectricTestRunner.class)
public class CrownTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where saved and downloaded crowns are expected; the tests check it for the new file after a
     * download and for emptiness after a failed one.
     */
    private final File saved = new File(app.getFilesDir(), "cakeandroid");
    /**
     * The stub server's folder, found through the project.basedir system property; its PNGs also
     * serve as the expected sticker bitmaps.
     */
    private final File served = new File(System.getProperty("project.basedir"), "stubs/crownserver");
    /**
     * Null unless a test started the server, which is why stopServer checks it before stopping.
     */
    private HttpServer server;
    private NameArtEditor editor;
    /**
     * Kept so each result can be delivered with the intent that started the screen it answers.
     */
    private IntentForResult crownRequest, onlineRequest;
    private FlowerCrownSticker crowns;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    // Text Art on the main screen opens the editor on the blank card.
    private void openEditor() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("0102") };
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.textart).performClick();
        editor = Robolectric.buildActivity(NameArtEditor.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void openCrowns() {
        editor.findViewById(R.id.mymask).performClick();
        crownRequest = shadowOf(editor).getNextStartedActivityForResult();
        // The editor must start the crowns screen with request code 222.
        assertEquals(222, crownRequest.requestCode);
        crowns = Robolectric.buildActivity(FlowerCrownSticker.class, crownRequest.intent).setup().get();
    }

    // The crowns screen's download button, then the server's list loaded.
    private OnlineCrown openOnline() throws Exception {
        openCrowns();
        crowns.findViewById(R.id.download_crown).performClick();
        onlineRequest = shadowOf(crowns).getNextStartedActivityForResult();
        OnlineCrown online = Robolectric.buildActivity(OnlineCrown.class, onlineRequest.intent).setup().get();
        // The list fills after the activity is set up; waitFor polls until both entries are
        // present.
        waitFor(() -> online.items.size() == 2);
        return online;
    }

    // Hands the crowns screen's result to the editor; the bitmap of the sticker it adds.
    private Bitmap stickerAdded() {
        ViewGroup frame = editor.findViewById(R.id.edit_frame);
        // Counting children first makes the new sticker the child at index before; its bitmap
        // field is then read by reflection.
        int before = frame.getChildCount();
        shadowOf(editor).receiveResult(crownRequest.intent, shadowOf(crowns).getResultCode(), shadowOf(crowns).getResultIntent());
        assertEquals(before + 1, frame.getChildCount());
        return ReflectionHelpers.getField(frame.getChildAt(before), "bitmap");
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of a 100 ms sleep and a main-looper idle, about 10 seconds, so work
        // posted back to the main thread gets to run before the final assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tap(OnlineCrown online, int position) {
        GridView grid = online.findViewById(R.id.CrownGrid);
        // Builds the cell for position through the adapter and clicks that view itself, so only a
        // listener set on the cell reacts.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void bundledCrownBecomesSticker() throws Exception {
        openEditor();
        openCrowns();
        GridView grid = crowns.findViewById(R.id.gridView1);
        // Position 0 of the bundled grid; the crowns screen must answer RESULT_OK and the sticker
        // must match the first asset pixel for pixel.
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(crowns).getResultCode());
        Bitmap crown = BitmapFactory.decodeStream(app.getAssets().open(crowns.assetPaths[0]));
        assertTrue(stickerAdded().sameAs(crown));
    }

    @Test
    public void onlineCrownsSavedFirstThenServerAndAddedToEditor() throws Exception {
        server = CrownServer.start(8642, served);
        saved.mkdirs();
        // Copying leaf_crown.png in before the editor opens makes it a saved crown, which the list
        // must show first as a local item.
        Files.copy(new File(served, "leaf_crown.png").toPath(), new File(saved, "leaf_crown.png").toPath());
        openEditor();
        String[] names = { "leaf_crown.png", "violet_crown.png" };
        for (int i = 0; i < 2; i++) { // the saved crown, then one from the server
            OnlineCrown online = openOnline();
            assertTrue(online.items.get(0).isLocal);
            assertEquals("violet_crown.png", online.items.get(1).path);
            tap(online, i);
            // For i = 0 the local crown finishes the screen at once; for i = 1 the server crown
            // finishes only after its download, which waitFor then awaits.
            assertEquals(i == 0, online.isFinishing());
            waitFor(online::isFinishing);
            assertTrue(new File(saved, names[i]).isFile());
            // The imagName extra carries the bare file name, not a path.
            assertEquals(names[i], shadowOf(online).getResultIntent().getStringExtra("imagName"));
            shadowOf(crowns).receiveResult(onlineRequest.intent, shadowOf(online).getResultCode(), shadowOf(online).getResultIntent());
            assertTrue(stickerAdded().sameAs(BitmapFactory.decodeFile(new File(served, names[i]).getPath())));
        }
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoResult() throws Exception {
        server = CrownServer.start(8642, served);
        openEditor();
        OnlineCrown online = openOnline();
        // Stopping the server after the list has loaded makes the tapped download fail.
        server.stop(0);
        tap(online, 0);
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown); // runs after the download task
        // The latch bounds the wait at 10 seconds; idling afterwards runs anything the task posted
        // to the main thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // After the failure no file may remain, the screen stays open and its result stays
        // RESULT_CANCELED.
        assertEquals(0, saved.list().length);
        assertFalse(online.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(online).getResultCode());
    }
}
