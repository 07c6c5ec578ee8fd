/*
 * Walks the name-art editor's two input screens, the name dialog and the sticker library, through
 * real clicks and touches, and checks both what they return and the sticker the editor adds from
 * it. editor() reaches the editor the way a user does, from MainActivity's Text art button.
 * startAndReturn() plays one round trip: click, build the started screen, act in it, then hand its
 * OK result back to the editor. The tests take the newest sticker to be the edit frame's last
 * child, which lastStickerBitmap reads. Further tests cover the custom-font textview and touches
 * on stickers already on the card.
 */
package com.ixnovel.nameart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.*;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import unnamed.IntentKeys;

@RunWith(RobolectricTestRunner.class)
public class NameAndStickerTest {

    /** The editor as Text art opens it. */
    static NameArtEditor editor() {
        // Same preparation as MainActivityTest.launch: mounted storage and a package signature,
        // given here in hex string form.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                "com.ixnovel.nameart").signatures = new Signature[] { new Signature("01") };
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.textart).performClick();
        // The editor is built from the intent MainActivity started on the click, so it sees
        // whatever extras Text art sends.
        return Robolectric.buildActivity(NameArtEditor.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Clicks the editor's button, opens what it starts, lets `use` act, hands the result back. */
    static <T extends Activity> T startAndReturn(NameArtEditor editor, int button, Class<T> cls, java.util.function.Consumer<T> use) {
        editor.findViewById(button).performClick();
        // Kept so that the same intent can go to receiveResult, which matches a result to the
        // request the editor made.
        Intent started = shadowOf(editor).getNextStartedActivity();
        T screen = Robolectric.buildActivity(cls, started).setup().get();
        use.accept(screen);
        // The screen must have set RESULT_OK by the time use returns; the result handed to the
        // editor below always carries RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Delivers the screen's result intent to the editor's onActivityResult; the sticker
        // assertions that follow depend on this delivery.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Touches the colour picker's hue bar a third of the way down (hue 240) and presses OK. */
    static void pickBlue(AlertDialog picker) {
        // Runs pending layout so the hue view has a height; with a height of 0 the touch would
        // land at y 0.
        ShadowLooper.idleMainLooper();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // Hue 240 in HSV is blue, which the name test expects back as Color.BLUE.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, hue.getHeight() / 3f, 0));
        EditorPanelsTest.yes(picker);
    }

    static Object lastStickerBitmap(NameArtEditor editor) {
        ViewGroup frame = editor.findViewById(R.id.edit_frame);
        // Reads the private field named bitmap from the frame's last child by reflection, so tests
        // can compare it by identity with what the screens produced.
        return ReflectionHelpers.getField(frame.getChildAt(frame.getChildCount() - 1), "bitmap");
    }

    @Test
    public void nameDialogReturnsNameFontColourAndTheEditorAddsIt() {
        NameArtEditor editor = editor();
        AddNameDialog dialog = startAndReturn(editor, R.id.text, AddNameDialog.class, d -> {
            // The dialog's window must be at least 300 px wide and its OK button laid out and
            // shown, or the click on it would mean nothing.
            assertTrue(d.getWindow().getDecorView().getWidth() >= 300);
            assertTrue(d.findViewById(R.id.iv_ok).getWidth() > 0 && d.findViewById(R.id.iv_ok).isShown());
            ((EditText) d.findViewById(R.id.et_name)).setText("Ann");
            GridView fonts = d.findViewById(R.id.gridView);
            // Position 1 is the second font in the grid, which the result must name as
            // font/english/DejaVuSerif.ttf.
            fonts.performItemClick(fonts.getChildAt(1), 1, 1);
            d.findViewById(R.id.iv_color).performClick();
            pickBlue(ShadowAlertDialog.getLatestAlertDialog());
            d.findViewById(R.id.iv_ok).performClick();
        });
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals("Ann", result.getStringExtra(IntentKeys.NAME));
        assertEquals(Color.BLUE, result.getIntExtra(IntentKeys.COLOR, 0));
        assertEquals("font/english/DejaVuSerif.ttf", result.getStringExtra(IntentKeys.FONT));
        // Rebuilds the expected text bitmap size: the same font at text size 250, width rounded
        // from measureText("Ann") and height from descent minus ascent; both must match exactly.
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(dialog.getAssets(), "font/english/DejaVuSerif.ttf"));
        paint.setTextSize(250);
        Bitmap name = AddNameDialog.resultBitmap;
        assertEquals(Math.round(paint.measureText("Ann")), name.getWidth());
        assertEquals(Math.round(paint.descent() - paint.ascent()), name.getHeight());
        int[] px = new int[name.getWidth() * name.getHeight()];
        name.getPixels(px, 0, name.getWidth(), 0, 0, name.getWidth(), name.getHeight());
        // At least one pure blue pixel shows that the picked colour reached the text's paint.
        assertTrue(java.util.Arrays.stream(px).anyMatch(p -> p == Color.BLUE));
        // The same object, not a copy: the editor put the dialog's static resultBitmap on the
        // card.
        assertSame(name, lastStickerBitmap(editor));
    }

    @Test
    public void emptyNameToastsAndCloseLeaves() {
        // Built directly with no intent, so the dialog must start without any extras.
        AddNameDialog dialog = Robolectric.buildActivity(AddNameDialog.class).setup().get();
        dialog.findViewById(R.id.iv_ok).performClick();
        // OK with empty text keeps the dialog open with no result and shows this toast; only close
        // finishes it.
        assertEquals("Enter Some Text !", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertNull(shadowOf(dialog).getResultIntent());
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void stickerLibraryCategoryPickAndLineColour() {
        NameArtEditor editor = editor();
        StickerLibrary library = startAndReturn(editor, R.id.sticker, StickerLibrary.class, s -> {
            s.findViewById(R.id.sticker_love).performClick();
            GridView grid = s.findViewById(R.id.sticker_grid);
            // With nothing saved in the files folder, the Love category holds two stickers.
            assertEquals(2, grid.getAdapter().getCount());
            View line = s.findViewById(R.id.picker);
            // Nine equal cells span the line picker, so 4.5/9 of its width is the middle of the
            // fifth cell: on a 90 px wide picker, x = 45.
            float x = line.getWidth() * 4.5f / 9; // the fifth of nine cells: blue
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
            // Lets posted work run so the picked colour is applied before the grid click.
            ShadowLooper.idleMainLooper();
            grid.performItemClick(grid.getChildAt(1), 1, 1);
        });
        // Position 1 is the second bundled file, love_2.png, returned under the extra key
        // Sticker_path.
        assertEquals("stickers/Love/love_2.png", shadowOf(library).getResultIntent().getStringExtra("Sticker_path"));
        // After the screen closes, StickerLibrary's static fields still hold the chosen colour and
        // bitmap, and the editor's new sticker uses that very bitmap.
        assertEquals(Color.BLUE, StickerLibrary.selectedColor);
        assertNotNull(StickerLibrary.selectedBitmap);
        assertSame(StickerLibrary.selectedBitmap, lastStickerBitmap(editor));
    }

    @Test
    public void stickerSavedInTheFilesFolderIsPicked() throws Exception {
        NameArtEditor editor = editor();
        // A file under the app's files folder, at the same category path as the bundled stickers,
        // is listed after them.
        java.io.File saved = new java.io.File(editor.getFilesDir(), "stickers/Love/saved.png");
        saved.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(saved)) {
            // The 30 px width is what identifies this file's image once it is picked.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        startAndReturn(editor, R.id.sticker, StickerLibrary.class, s -> {
            s.findViewById(R.id.sticker_love).performClick();
            GridView grid = s.findViewById(R.id.sticker_grid);
            grid.performItemClick(grid.getChildAt(2), 2, 2); // after the two bundled ones
        });
        assertEquals(30, StickerLibrary.selectedBitmap.getWidth());
        assertSame(StickerLibrary.selectedBitmap, lastStickerBitmap(editor));
    }

    @Test
    public void textviewTakesItsLayoutFontAndKeepsTheDefaultOnABadPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default typeface of a plain TextView, which a failed custom font load must leave in
        // place.
        Typeface plain = new TextView(activity).getTypeface();
        View screen = LayoutInflater.from(activity).inflate(R.layout.activity_my_creation, null);
        // Inflating the layout applies its customFont attribute, so the title's typeface differs
        // from the default.
        assertNotEquals(plain, ((TextView) screen.findViewById(R.id.creation_title)).getTypeface());
        // A customFont path with no asset behind it: the view keeps the default typeface rather
        // than failing.
        textview bad = new textview(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customFont, "font/none.ttf").build());
        assertEquals(plain, bad.getTypeface());
    }

    @Test
    public void stickersOnTheCardDeleteAndTextStickerTapOpensEditing() {
        NameArtEditor editor = editor();
        ViewGroup frame = editor.findViewById(R.id.edit_frame);
        // Counts what the frame already holds, so the stickers added below are found by index.
        int before = frame.getChildCount();
        for (int i = 0; i < 2; i++) {
            // The editor takes the static resultBitmap on a Text result, so an empty result intent
            // is enough; each round adds one 100 x 50 sticker.
            AddNameDialog.resultBitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
            editor.findViewById(R.id.text).performClick();
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        }
        ShadowLooper.idleMainLooper();
        // The second sticker added is the newest one and sits at index before + 1.
        View top = frame.getChildAt(before + 1);
        // The newest sticker is in edit mode: its delete control sits on the bitmap's top-left corner.
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 110, 135, 0));
        // The touch on the delete control removes that sticker at once, with no extra step.
        assertEquals(before + 1, frame.getChildCount());
        assertEquals(-1, frame.indexOfChild(top));

        // My text adds a view as the last child of the main layout; it needs a layout pass to get
        // a non-zero size before the tap at its centre.
        editor.findViewById(R.id.mytext).performClick();
        ViewGroup main = editor.findViewById(R.id.main);
        View text = main.getChildAt(main.getChildCount() - 1);
        ShadowLooper.idleMainLooper();
        float x = text.getWidth() / 2f, y = text.getHeight() / 2f;
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The tap takes the view out of the main layout, puts an EditText reading hey at the end
        // of the edit frame, and shows a popup window.
        assertEquals(-1, main.indexOfChild(text));
        assertEquals("hey", ((EditText) frame.getChildAt(frame.getChildCount() - 1)).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
