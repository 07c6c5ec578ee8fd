/*
 * Exercises the editor's panels on a known photo: a 400x400 picture split into red, green, blue
 * and yellow quarters is stored as temp_photo.jpg before each editor is built, so every effect can
 * be checked by reading pixels at chosen points. Small helpers find and click views, read the
 * bitmap an ImageView shows, and idle the main looper until a thumbnail strip is filled or the
 * picture changes. Many checks compare the shown bitmap by identity with originalBitmap, so
 * switching an effect off is expected to restore that same object rather than an equal copy. Other
 * checks rebuild the expected bitmap from the editor's own methods and compare it with sameAs.
 */
package com.ixnovel.nameart;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import unnamed.BlurBuilder;
import unnamed.SelectedImage;

@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {
    /**
     * The editor under test, built anew for each test by openEditorOnPhoto.
     */
    NameArtEditor a;

    // The photo: red, green / blue, yellow quadrants, 400x400, as temp_photo.jpg on mounted storage.
    @Before
    public void openEditorOnPhoto() throws Exception {
        // The field is static and outlives a test, so it is cleared before the editor is built.
        SelectedImage.uri = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(RED);
        c.clipRect(200, 0, 400, 200);
        c.drawColor(GREEN);
        // Each later quarter gets a fresh Canvas because clipRect only narrows a canvas's clip,
        // and the clip set for green could not reach the other quarters.
        c = new Canvas(photo);
        c.clipRect(0, 200, 200, 400);
        c.drawColor(BLUE);
        c = new Canvas(photo);
        c.clipRect(200, 200, 400, 400);
        c.drawColor(YELLOW);
        try (FileOutputStream out = new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"))) {
            // The file is named .jpg but encoded as PNG, which is lossless, so the pure colours
            // survive for exact pixel checks.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a = Robolectric.buildActivity(NameArtEditor.class).setup().get();
        // (10,390) lies in the bottom-left quarter, so reading blue there shows the editor loaded
        // this photo.
        assertEquals(BLUE, a.originalBitmap.getPixel(10, 390));
    }

    View v(int id) {
        return a.findViewById(id);
    }

    void click(int id) {
        assertTrue(v(id).performClick());
    }

    Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) v(id)).getDrawable()).getBitmap();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idling and a 50 ms sleep, about 10 seconds, before the final
        // assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted, so its effect is visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ViewGroup strip(int id, int size) throws InterruptedException {
        ViewGroup strip = (ViewGroup) v(id);
        // Thumbnails may be added only after idling, so the strip is polled until it holds size
        // children.
        idleUntil(() -> strip.getChildCount() == size);
        return strip;
    }

    @Test
    public void backgroundThumbTilesTheBackground() throws Exception {
        click(R.id.background);
        assertEquals(View.VISIBLE, v(R.id.rl_background).getVisibility());
        ViewGroup strip = strip(R.id.myLinear, a.backgroundNames.size());
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        Bitmap bg = shown(R.id.image_edit), tile = BitmapFactory.decodeStream(
                a.getAssets().open("background/" + a.backgroundNames.get(1)));
        assertEquals(a.screenWidth, bg.getWidth());
        assertEquals(a.screenWidth, bg.getHeight());
        // With a 100x100 tile on a 1080 px screen, 1080 % 100 = 80, so the pixel at (105, 207)
        // must match tile row (7 + 100 − 80) % 100 = 27, column 5; the tiling is expected to be
        // offset vertically by screenWidth modulo the tile width.
        int x = tile.getWidth() + 5, y = 2 * tile.getHeight() + 7;
        assertEquals(tile.getPixel(5, (7 + tile.getHeight() - a.screenWidth % tile.getWidth()) % tile.getHeight()), bg.getPixel(x, y));
    }

    @Test
    public void popularPanel() throws Exception {
        click(R.id.popular);
        assertEquals(View.VISIBLE, v(R.id.rl_popular).getVisibility());
        click(R.id.drop_shadow);
        // With the shadow the bitmap is expected to be 496 px wide; the second click must give
        // back originalBitmap itself.
        assertEquals(496, shown(R.id.sub_image).getWidth());
        click(R.id.drop_shadow);
        assertSame(a.originalBitmap, shown(R.id.sub_image));
        click(R.id.inside_image);
        // (110,190) is red in the photo; the 160 px copy at (100,100) puts its blue quarter there.
        assertEquals(BLUE, shown(R.id.sub_image).getPixel(110, 190));
        // (390,10) stays green, so the copy placed at (100,100) covers only part of the picture.
        assertEquals(GREEN, shown(R.id.sub_image).getPixel(390, 10));
        click(R.id.inside_image);
        assertSame(a.originalBitmap, shown(R.id.sub_image));

        click(R.id.color_lib);
        NameAndStickerTest.pickBlue(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(BLUE, shown(R.id.image_edit).getPixel(5, 5));
        // The chosen colour is stored under background_color in the default preferences, so an
        // editor built afterwards starts with it.
        assertEquals(BLUE, PreferenceManager.getDefaultSharedPreferences(a).getInt("background_color", 0));
        assertEquals(BLUE, Robolectric.buildActivity(NameArtEditor.class).setup().get().backgroundColor);
        click(R.id.gradient_back);
        // The gradient background must equal BlurBuilder's blur of the original with argument 40,
        // compared pixel by pixel.
        assertTrue(shown(R.id.image_edit).sameAs(new BlurBuilder(a).blur(a.originalBitmap, 40)));

        click(R.id.iv_no_picture);
        // Without a picture the bitmap is expected to be 480 px wide; the second click restores
        // the original object.
        assertEquals(480, shown(R.id.sub_image).getWidth());
        click(R.id.iv_no_picture);
        assertSame(a.originalBitmap, shown(R.id.sub_image));
    }

    @Test
    public void editPanelRotatesAndFlips() {
        click(R.id.edit);
        assertEquals(View.VISIBLE, v(R.id.rl_edit).getVisibility());
        click(R.id.image_rotate_left);
        // Rotation is set on the view and accumulates in 90 degree steps: −90, then two right
        // turns give +90.
        assertEquals(-90f, v(R.id.sub_image).getRotation(), 0);
        click(R.id.image_rotate_right);
        click(R.id.image_rotate_right);
        assertEquals(90f, v(R.id.sub_image).getRotation(), 0);
        click(R.id.flip_horizontal);
        // A horizontal flip brings the top-right green quarter to (10,10); the vertical flip below
        // brings the bottom-left blue one there.
        assertEquals(GREEN, shown(R.id.sub_image).getPixel(10, 10));
        click(R.id.flip_horizontal);
        assertSame(a.originalBitmap, shown(R.id.sub_image));
        click(R.id.flip_vertical);
        assertEquals(BLUE, shown(R.id.sub_image).getPixel(10, 10));
        click(R.id.flip_vertical);
        assertSame(a.originalBitmap, shown(R.id.sub_image));
    }

    @Test
    public void flipsAndTogglesKeepEachOther() {
        click(R.id.inside_image);
        click(R.id.flip_horizontal); // layers without a shadow, flipped
        // The expected bitmaps always apply the layers, then the shadow, then the flip with mode
        // 2, whatever order the buttons were pressed in, so each toggle must keep the others.
        assertTrue(shown(R.id.sub_image).sameAs(NameArtEditor.flipBitmap(a.applyLayeredEffect(a.originalBitmap), 2)));
        click(R.id.drop_shadow);
        assertTrue(shown(R.id.sub_image).sameAs(NameArtEditor.flipBitmap(a.addShadow(a.applyLayeredEffect(a.originalBitmap)), 2)));
        click(R.id.inside_image);
        assertTrue(shown(R.id.sub_image).sameAs(NameArtEditor.flipBitmap(a.addShadow(a.originalBitmap), 2)));
    }

    @Test
    public void filterThumbFiltersThePicture() throws Exception {
        click(R.id.my_filters);
        assertEquals(View.VISIBLE, v(R.id.rl_filter).getVisibility());
        ViewGroup strip = strip(R.id.filter_layout, 19);
        for (int i = 0; i < 19; i++) {
            // Each of the 19 filter thumbnails carries its index as its tag.
            assertEquals(i, ((ViewGroup) strip.getChildAt(i)).getChildAt(0).getTag());
        }
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        idleUntil(() -> shown(R.id.sub_image) != a.originalBitmap);
        int grey = shown(R.id.sub_image).getPixel(10, 10);
        // Filter 1 must turn the red top-left into a grey with equal red, green and blue.
        assertTrue(grey != RED && red(grey) == green(grey) && green(grey) == blue(grey));
    }

    @Test
    public void effectEntryAppliesItsEffectAndZeroRestores() throws Exception {
        click(R.id.myframe);
        assertEquals(View.VISIBLE, v(R.id.rl_frame).getVisibility());
        ViewGroup entries = (ViewGroup) v(R.id.myFrame);
        // 32 entries; entry 1 inverts colours, so blue 0xFF0000FF becomes 0xFFFFFFFF − 0xFF0000FF
        // = 0x00FFFF00, and OR with 0xFF000000 gives opaque yellow 0xFFFFFF00.
        assertEquals(32, entries.getChildCount());
        entries.getChildAt(1).performClick();
        idleUntil(() -> shown(R.id.sub_image) != a.originalBitmap);
        assertEquals(0xFFFFFFFF - a.originalBitmap.getPixel(10, 390) | 0xFF000000,
                shown(R.id.sub_image).getPixel(10, 390));
        // Entry 0 must restore the original object, not an equal copy.
        entries.getChildAt(0).performClick();
        idleUntil(() -> shown(R.id.sub_image) == a.originalBitmap);
    }

    @Test
    public void tagLandsDragsDownAndDeletesAfterAsking() {
        ViewGroup frame = (ViewGroup) v(R.id.edit_frame);
        int before = frame.getChildCount();
        addTag("");
        // An empty text must add no view to the frame.
        assertEquals(before, frame.getChildCount());
        addTag("Hello");
        View tag = frame.getChildAt(before);
        assertEquals("Hello", ((TextView) tag.findViewById(R.id.add_text)).getText().toString());
        // A move to y = 30 with no earlier down must set topMargin to 30, so the tag follows the
        // raw y of the touch.
        tag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 30, 0));
        assertEquals(30, ((ViewGroup.MarginLayoutParams) tag.getLayoutParams()).topMargin);
        tag.findViewById(R.id.btn_del).performClick();
        // The tag is hidden only after the confirmation's positive button, and it stays in the
        // frame as GONE.
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, tag.getVisibility());
    }

    void addTag(String text) {
        click(R.id.tag);
        // The newest popup window is the text entry; pressing done must dismiss it.
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((TextView) popup.getContentView().findViewById(R.id.ed_text)).setText(text);
        popup.getContentView().findViewById(R.id.btndone).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void magicBrushDropsIconsAndUndoRemovesLastStroke() {
        ViewGroup layer = (ViewGroup) v(R.id.rlt_drawingView);
        click(R.id.flower_crown);
        assertEquals(View.VISIBLE, v(R.id.rl_magic).getVisibility());
        stroke(layer, 100, 110, 200); // the move to 110 stays within the gap
        // Child count is 2 after the first stroke and 3 after the single-point second one, and
        // undo takes it back to 2.
        assertEquals(2, layer.getChildCount());
        ((SeekBar) v(R.id.magicIcSize)).setProgress(50);
        v(R.id.rl_magic).findViewWithTag("4").performClick();
        stroke(layer, 150);
        assertEquals(3, layer.getChildCount());
        ImageView icon = (ImageView) layer.getChildAt(2);
        assertEquals(50, icon.getLayoutParams().width);
        assertEquals(R.mipmap.mg5, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.magic_undo);
        assertEquals(2, layer.getChildCount());
        assertEquals(R.mipmap.mg1, shadowOf(((ImageView) layer.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    static void stroke(View layer, int... xs) {
        // Sends a DOWN at the first x, a MOVE at every x including the first, then an UP at the
        // last, all at y = 100.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 100, 0));
        for (int x : xs) {
            layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xs[xs.length - 1], 100, 0));
    }
}
