/*
 * Checks how StickerView and TextStickerView answer touches on a 320 x 320 card: which touches
 * they take, which they let through to views beneath, and which listener calls they make. Every
 * listener method appends its name to log, so one assertion on log checks both which callbacks ran
 * and in what order. Several expectations depend on edit mode, which the listeners' onEdit
 * switches on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private final StringBuilder log = new StringBuilder();

    /** A 320x320 card with a w x h bitmap, centred: a 100x100 one spans 110..210. */
    private static <T extends StickerView> T laidOut(T view, int w, int h) {
        view.setImageBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 320);
        return view;
    }

    private static boolean touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // The return value tells whether the view took the touch; false lets views beneath receive
        // it.
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static boolean tap(View view, float x, float y) {
        boolean handled = touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Only the DOWN's answer is returned; the UP just ends the gesture.
        touch(view, MotionEvent.ACTION_UP, x, y);
        return handled;
    }

    /** Logs each callback and, like the editor, puts the touched sticker in edit mode. */
    private StickerView newSticker() {
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication());
        sticker.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() {
                log.append("delete ");
            }

            public void onEdit(StickerView s) {
                log.append("edit ");
                s.setInEdit(true);
            }

            public void onTop(StickerView s) {
                log.append("top ");
            }
        });
        return laidOut(sticker, 100, 100);
    }

    @Test
    public void touchGoesToBitmapControlsOrViewsBelow() {
        StickerView sticker = newSticker();

        assertFalse("outside the bitmap passes on", tap(sticker, 20, 20));
        // 104, 104 lies 6 px outside the bitmap's top-left corner, where the delete control
        // answers only in edit mode.
        assertFalse("no delete control out of edit", tap(sticker, 104, 104));
        assertTrue(tap(sticker, 160, 160));
        // The first tap on the bitmap calls onEdit and then onTop.
        assertEquals("edit top ", log.toString());

        // A tap while already in edit still calls onEdit, but not onTop.
        assertTrue("already in edit: no onTop", tap(sticker, 150, 150));
        // In edit mode the delete control's tap calls onDeleteClick alone.
        assertTrue("delete control in edit", tap(sticker, 104, 104));
        assertEquals("edit top edit delete ", log.toString());
    }

    @Test
    public void oneFingerDragMovesSticker() {
        StickerView sticker = newSticker();

        touch(sticker, MotionEvent.ACTION_DOWN, 160, 160);
        // The two moves add 80 px on each axis, moving the bitmap from 110..210 to 190..290.
        touch(sticker, MotionEvent.ACTION_MOVE, 200, 200);
        touch(sticker, MotionEvent.ACTION_MOVE, 240, 240);
        touch(sticker, MotionEvent.ACTION_UP, 240, 240);
        // Out of edit there is no delete control, so the taps below hit or miss by the bitmap's
        // place alone.
        sticker.setInEdit(false);

        assertTrue("new place hits", tap(sticker, 280, 280));
        assertFalse("old place misses", tap(sticker, 120, 120));
    }

    @Test
    public void textStickerReportsTapButNotDrag() {
        TextStickerView text = new TextStickerView(RuntimeEnvironment.getApplication(), -1, 0L);
        text.setOperationListener(new TextStickerView.OperationListener() {
            public void onDeleteClick() {
                log.append("delete ");
            }

            public void onEdit(TextStickerView s) {
                log.append("edit ");
                s.setInEdit(true);
            }

            public void onClick(TextStickerView s) {
                log.append("click ");
            }

            public void onTop(TextStickerView s) {
                log.append("top ");
            }
        });
        // A 320 x 100 bitmap spans the full width and 110..210 down, so both y = 160 and y = 190
        // fall on it.
        laidOut(text, 320, 100);

        tap(text, 160, 160);
        touch(text, MotionEvent.ACTION_DOWN, 160, 160);
        touch(text, MotionEvent.ACTION_MOVE, 160, 190);
        touch(text, MotionEvent.ACTION_UP, 160, 190);

        // The tap gives edit, top and click; the drag after it gives only edit: no click, and no
        // top since the view is already in edit.
        assertEquals("edit top click edit ", log.toString());
    }
}
