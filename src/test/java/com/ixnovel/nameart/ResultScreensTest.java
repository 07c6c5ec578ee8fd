/*
 * Checks the screens that show a finished image and the My creation list that leads to them.
 * FinalNameArt is reached two ways, after a save in the editor and by tapping a file in
 * MyCreation's grid, and showsAndShares checks it the same way each time: the shown bitmap against
 * a fresh decode of the file, then the share button through the chooser to the ACTION_SEND intent.
 * The files live in the "Name Art" folder on Robolectric's external storage.
 */
package com.ixnovel.nameart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /** Checks the image shown is the file, and that share sends the file; returns the screen. */
    static FinalNameArt showsAndShares(Intent intent, File file) {
        FinalNameArt result = Robolectric.buildActivity(FinalNameArt.class, intent).setup().get();
        // The image view must hold a BitmapDrawable; sameAs compares size, config and every pixel
        // with the decoded file.
        Bitmap shown = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.final_image)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(android.graphics.BitmapFactory.decodeFile(file.getPath())));
        result.findViewById(R.id.final_share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        // Share starts a chooser; the send intent is wrapped in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return result;
    }

    @Test
    public void savedImageShowsSharesAndDeletes() {
        NameArtEditor editor = NameAndStickerTest.editor();
        editor.findViewById(R.id.sdone).performClick();
        // The editor keeps the saved file's Uri in a static field, and its path names the file on
        // external storage.
        File saved = new File(NameArtEditor.savedImageUri.getPath());
        assertTrue(saved.getName().startsWith("nameart_"));
        FinalNameArt result = showsAndShares(shadowOf(editor).getNextStartedActivity(), saved);
        result.findViewById(R.id.final_delete).performClick();
        // Delete asks first: the positive button confirms, and idling runs what the confirmation
        // posts before the checks below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(saved.exists());
        // After deleting, the screen opens MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void myCreationWithAFolderItCannotListShowsAnEmptyGrid() throws Exception {
        // A plain file named Name Art takes the folder's place, so there is nothing to list; the
        // grid must still get an adapter, with zero items, rather than fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Name Art").createNewFile()); // a file, not a folder
        MyCreation creation = Robolectric.buildActivity(MyCreation.class).setup().get();
        GridView grid = creation.findViewById(R.id.Image_list);
        // The adapter is set only after the listing has run, so the count is read once it exists.
        EditorPanelsTest.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void myCreationListsJpegsOpensOneAndGoesBack() throws Exception {
        NameArtEditor editor = NameAndStickerTest.editor(); // an earlier save, not to be shared below
        editor.findViewById(R.id.sdone).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "Name Art");
        File jpg = new File(dir, "a.jpg");
        // Both files hold JPEG data; only the name ending differs.
        for (File f : new File[] { jpg, new File(dir, "b.png") })
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        // With the editor's save deleted, the folder holds a.jpg and b.png, and the single item
        // expected below is a.jpg, chosen by its .jpg name.
        new File(NameArtEditor.savedImageUri.getPath()).delete();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mycreation).performClick();
        // The first queued intent is skipped; the one after it is the start intent for MyCreation.
        shadowOf(main).getNextStartedActivity();
        MyCreation creation = Robolectric.buildActivity(MyCreation.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = creation.findViewById(R.id.Image_list);
        // The listing completes in its own time: up to 100 rounds of a real 100 ms sleep plus 100
        // ms of looper time, about 10 s in all, until the grid shows a child.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(creation).getNextStartedActivity();
        // Tapping an item hands its full path to FinalNameArt under the extra ImagePath.
        assertEquals(jpg.getPath(), open.getStringExtra("ImagePath"));
        FinalNameArt result = showsAndShares(open, jpg);
        // fback only finishes the result screen, while creation_back starts MainActivity.
        result.findViewById(R.id.fback).performClick();
        assertTrue(result.isFinishing());

        creation.findViewById(R.id.creation_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(creation).getNextStartedActivity().getComponent().getClassName());
    }
}
