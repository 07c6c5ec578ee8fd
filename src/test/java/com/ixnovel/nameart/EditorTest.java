/*
 * Checks how the main screen's buttons open the editor and how the editor answers touch, save and
 * back. Camera and gallery picks are simulated: a solid blue JPEG is written where the camera
 * intent asks or where the stub provider points, the result is delivered with receiveResult, and
 * openNext builds the editor from the intent the main screen started next. The static helpers work
 * on any activity, so other tests in the package can open an editor the same way. touch builds
 * multi-pointer events by hand for the pan and zoom test.
 */
package com.ixnovel.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** The gallery's provider: it answers a picked URI with the picture's file path. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Set by a test before a pick; every query answers one row with this path in the DATA
         * column, whatever URI or selection it gets.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File writePhoto(File file, int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Solid blue at JPEG quality 90; the encoding is lossy, so callers test colour ranges, not
        // exact values.
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static Bitmap shown(Activity editor, int id) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
    }

    static NameArtEditor openNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Asserts the next started activity is the editor, then builds it from that same intent so
        // its extras and data reach it.
        assertEquals(NameArtEditor.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NameArtEditor.class, intent).setup().get();
    }

    static NameArtEditor blankEditor() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.textart).performClick();
        return openNext(main);
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The editor reads the photo from the EXTRA_OUTPUT file, so it is written before the
        // result is delivered with null data.
        writePhoto(new File(output.getPath()), 1280, 960);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        NameArtEditor editor = openNext(main);
        Bitmap photo = shown(editor, R.id.sub_image);
        // The 1280x960 photo must arrive 640 wide, that is scaled by half.
        assertEquals(640, photo.getWidth());
        // Blue above 200 and red below 50 leave room for JPEG drift.
        assertTrue(Color.blue(photo.getPixel(10, 10)) > 200 && Color.red(photo.getPixel(10, 10)) < 50);
        Bitmap blurred = shown(editor, R.id.image_edit);
        assertEquals(photo.getWidth(), blurred.getWidth());
    }

    @Test
    public void galleryPickOpensTheEditorWithThatPicture() throws Exception {
        MainActivity main = MainActivityTest.launch();
        GalleryProvider.path = writePhoto(new File(Environment.getExternalStorageDirectory(), "picked.jpg"), 500, 300).getPath();
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        main.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));

        Bitmap photo = shown(openNext(main), R.id.sub_image);
        // The 500x300 picture must keep its full size.
        assertEquals(500, photo.getWidth());
        assertEquals(300, photo.getHeight());
    }

    @Test
    public void textArtOpensTheBlankCardAndMyCreationOpensAboveTheEditor() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.textart).performClick();
        Bitmap card = shown(openNext(main), R.id.sub_image);
        // The blank card is 480 wide and white at its centre (240,240).
        assertEquals(480, card.getWidth());
        assertEquals(Color.WHITE, card.getPixel(240, 240));

        main.findViewById(R.id.mycreation).performClick();
        // My creation starts two activities in turn, MyCreation and then the editor, and the
        // started-activity queue returns them in that order.
        assertEquals(MyCreation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NameArtEditor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static MotionEvent touch(int action, float... xy) {
        // One pointer per x,y pair, with ids counting up from 0; down time and event time are both
        // the current uptime.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerPansTwoFingersZoomAndTurn() {
        ImageView image = blankEditor().findViewById(R.id.sub_image);
        float[] values = new float[9];

        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 120));
        image.getImageMatrix().getValues(values);
        // A one-finger drag from (100,100) to (150,120) must translate the matrix by (50,20).
        assertEquals(50, values[Matrix.MTRANS_X], 0.01);
        assertEquals(20, values[Matrix.MTRANS_Y], 0.01);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 120));

        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The action carries pointer index 1 above ACTION_POINTER_INDEX_SHIFT, marking the second
        // finger going down.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        image.getImageMatrix().getValues(values);
        // The second finger moves from (200,100) to (100,300), so the span grows from 100 to
        // hypot(0,200) = 200, a scale of 2; the line between the fingers turns from horizontal to
        // vertical, so MSKEW_Y becomes nonzero, and hypot(MSCALE_X, MSKEW_Y) gives the scale
        // whatever the angle.
        assertEquals(2f, (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01);
        assertNotEquals(0f, values[Matrix.MSKEW_Y], 0.01);
    }

    @Test
    public void saveWritesTheCardAndOpensTheResult() {
        NameArtEditor editor = blankEditor();
        editor.findViewById(R.id.sdone).performClick();

        // savedImageUri is static and set by the save; the file must sit in Name Art on external
        // storage and be named nameart_ with digits.
        File saved = new File(NameArtEditor.savedImageUri.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Name Art"), saved.getParentFile());
        assertTrue(saved.getName().matches("nameart_\\d+\\.jpg") && saved.length() > 0);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalNameArt.class.getName(), result.getComponent().getClassName());
        // The result screen must receive check set to true.
        assertTrue(result.getBooleanExtra("check", false));
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() {
        NameArtEditor editor = blankEditor();
        editor.findViewById(R.id.myframe).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_frame).getVisibility());

        // The first back only hides the open panel; the second asks in a dialog, and only its
        // positive button finishes the editor.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.rl_frame).getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
