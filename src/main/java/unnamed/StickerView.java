/*
 * Keeps all placement in one Matrix that gestures change by post-multiplying, so moves, scales and
 * turns act in view coordinates. A press picks a mode in onDown by testing the delete control,
 * then the scale/rotate control, then the bitmap. Each ACTION_MOVE then drags, pinches or turns
 * about the bitmap centre according to that mode until the gesture ends. Placement waits until
 * both the bitmap and the view size are known, and the edit callbacks fire on the press itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A bitmap that the user can move, scale and rotate. The view covers its whole parent and draws
 * the bitmap through a Matrix, first centred (and shrunk to fit if it is larger than the view).
 * In edit mode it also draws a frame around the bitmap, a delete control at the top-left corner
 * and a scale/rotate control at the bottom-right corner. Touches that miss the bitmap and the
 * controls are not consumed, so they reach the views below.
 */
public class StickerView extends View {

    /** Callbacks for the editor that owns this sticker. */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView sticker);

        void onTop(StickerView sticker);
    }

    /**
     * NONE ignores moves. DRAG follows one finger that pressed the bitmap, PINCH follows two
     * fingers, and CONTROL follows a finger on the scale/rotate control.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int PINCH = 2;
    private static final int CONTROL = 3;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frameShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The control disc radius is 12dp. Hit areas are 1.5 times it, and shrinks that would take the
     * shorter side below twice it are refused. At density 3 this gives a 36-pixel disc, a 54-pixel
     * hit area and a 72-pixel minimum.
     */
    private final float controlRadius;
    /**
     * The distance a finger may travel before a press no longer counts as a tap.
     */
    private final float touchSlop;

    private Bitmap bitmap;
    /**
     * Set once the first centring is done. Clearing it lets a new bitmap be placed afresh,
     * replacing the earlier transform.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener listener;

    private int mode = NONE;
    /**
     * True once the drag leaves the slop or becomes a pinch; it stops the release from counting as
     * a tap.
     */
    private boolean moved;
    private float downX;
    private float downY;
    /**
     * lastX and lastY hold the previous finger position or pinch midpoint. lastDistance and
     * lastAngle hold the previous spread and angle of two fingers, or of the control finger from
     * the bitmap centre, so each move applies only its change.
     */
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        frameShadowPaint.setStyle(Paint.Style.STROKE);
        frameShadowPaint.setStrokeWidth(3 * density);
        frameShadowPaint.setColor(0x66000000);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // Does nothing until the view has a size; onSizeChanged completes the placement then.
        placeIfReady();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        if (this.inEdit != inEdit) {
            this.inEdit = inEdit;
            invalidate();
        }
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Called when the delete control is pressed. */
    protected void onDeletePressed() {
        if (listener != null) {
            listener.onDeleteClick();
        }
    }

    /** Called when the bitmap is pressed. */
    protected void onEditPressed() {
        if (listener != null) {
            listener.onEdit(this);
        }
    }

    /** Called when the bitmap is pressed while this sticker was not in edit mode. */
    protected void onTopPressed() {
        if (listener != null) {
            listener.onTop(this);
        }
    }

    /** Called when the bitmap is tapped (pressed and released without a drag). */
    protected void onTapped() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfReady();
    }

    /** Centres the bitmap, shrinking it to fit if needed, once both bitmap and size are known. */
    private void placeIfReady() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Placement only shrinks. A 2000x1000 bitmap in a 1000x1500 view gets min(1, 0.5, 1.5) =
        // 0.5, is drawn 1000x500, and is moved down by 500 to centre it.
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        // Mapped corners follow rotation, so the frame is drawn as a path rather than a rect.
        float[] c = corners();
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        for (int i = 2; i < 8; i += 2) {
            frame.lineTo(c[i], c[i + 1]);
        }
        frame.close();
        canvas.drawPath(frame, frameShadowPaint);
        canvas.drawPath(frame, framePaint);

        float r = controlRadius;
        float k = r * 0.4f;
        // Delete control: a red disc with a white cross, at the top-left corner.
        fillPaint.setColor(0xFFE53935);
        canvas.drawCircle(c[0], c[1], r, fillPaint);
        canvas.drawLine(c[0] - k, c[1] - k, c[0] + k, c[1] + k, iconPaint);
        canvas.drawLine(c[0] - k, c[1] + k, c[0] + k, c[1] - k, iconPaint);
        // Scale/rotate control: a blue disc with a circular arrow, at the bottom-right corner.
        fillPaint.setColor(0xFF1E88E5);
        canvas.drawCircle(c[4], c[5], r, fillPaint);
        float a = r * 0.5f;
        canvas.drawArc(new RectF(c[4] - a, c[5] - a, c[4] + a, c[5] + a), 0, 270, false,
                iconPaint);
        canvas.drawLine(c[4] + a, c[5], c[4] + a - k, c[5] - k, iconPaint);
        canvas.drawLine(c[4] + a, c[5], c[4] + a + k, c[5] - k, iconPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap, every touch is declined and passes to the views below.
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a drag that began on the bitmap turns into a pinch, and only at exactly two
                // pointers. The baseline midpoint, spread and angle are taken now so the first
                // move does not jump, and moved is set so the release is not a tap.
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = PINCH;
                    moved = true;
                    lastX = (event.getX(0) + event.getX(1)) / 2;
                    lastY = (event.getY(0) + event.getY(1)) / 2;
                    lastDistance = distance(event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH && event.getPointerCount() == 2) {
                    // The pointer count still includes the finger being lifted, so with two
                    // pointers the remaining one is at index 1 minus the lifting index. Dragging
                    // resumes from its position, and later events report that finger at index 0.
                    int left = 1 - event.getActionIndex();
                    mode = DRAG;
                    lastX = event.getX(left);
                    lastY = event.getY(left);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a single-finger press on the bitmap that stayed within the slop.
                if (mode == DRAG && !moved) {
                    onTapped();
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
            default:
                break;
        }
        // Returning true keeps the gesture's later events coming here; apart from a missing
        // bitmap, only onDown can decline them.
        return true;
    }

    private boolean onDown(float x, float y) {
        float[] c = corners();
        // A press on the delete control leaves mode as NONE, so its moves are ignored.
        mode = NONE;
        // The controls are tested first and only in edit mode, so they win over the bitmap where
        // they overlap its corners.
        if (inEdit && distance(x, y, c[0], c[1]) <= controlRadius * 1.5f) {
            onDeletePressed();
            return true;
        }
        if (inEdit && distance(x, y, c[4], c[5]) <= controlRadius * 1.5f) {
            mode = CONTROL;
            // Measuring from the bitmap centre means pulling the control outward enlarges the
            // bitmap and circling it rotates it, both about the centre.
            float[] centre = centre();
            lastDistance = distance(centre[0], centre[1], x, y);
            lastAngle = angle(centre[0], centre[1], x, y);
            return true;
        }
        if (!hitsBitmap(x, y)) {
            return false;
        }
        // Read before onEditPressed, so onTopPressed depends on the state at the press, whatever
        // the edit callback changes.
        boolean wasInEdit = inEdit;
        mode = DRAG;
        moved = false;
        downX = x;
        downY = y;
        lastX = x;
        lastY = y;
        onEditPressed();
        if (!wasInEdit) {
            onTopPressed();
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        if (mode == DRAG) {
            matrix.postTranslate(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            moved |= distance(downX, downY, x, y) > touchSlop;
        } else if (mode == CONTROL) {
            float[] centre = centre();
            scaleAndRotate(distance(centre[0], centre[1], x, y),
                    angle(centre[0], centre[1], x, y), centre[0], centre[1]);
        } else if (mode == PINCH && event.getPointerCount() >= 2) {
            float midX = (x + event.getX(1)) / 2;
            float midY = (y + event.getY(1)) / 2;
            // The pinch pans by the midpoint's movement, then scales and rotates about the new
            // midpoint.
            matrix.postTranslate(midX - lastX, midY - lastY);
            lastX = midX;
            lastY = midY;
            scaleAndRotate(distance(x, y, event.getX(1), event.getY(1)),
                    angle(x, y, event.getX(1), event.getY(1)), midX, midY);
        } else {
            return;
        }
        invalidate();
    }

    /** Applies the change from the last distance/angle about (px, py), keeping a minimum size. */
    private void scaleAndRotate(float distance, float angle, float px, float py) {
        // Zero distances are skipped, which avoids dividing by zero or scaling to nothing.
        if (lastDistance > 0 && distance > 0) {
            float factor = distance / lastDistance;
            // For this matrix's uniform scale and rotation, mapRadius(1) is the scale factor, so
            // side is the shorter bitmap side on screen. With a controlRadius of 36, a side of 80
            // and a factor of 0.8 gives 64 < 72, so the shrink is refused. Growing is always
            // allowed.
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * matrix.mapRadius(1f);
            if (side * factor >= controlRadius * 2 || factor >= 1) {
                matrix.postScale(factor, factor, px, py);
            }
        }
        // Rotation is applied even when the shrink was refused.
        matrix.postRotate(angle - lastAngle, px, py);
        // The baseline moves on in every case, so a refused shrink is not applied later.
        lastDistance = distance;
        lastAngle = angle;
    }

    private boolean hitsBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(c);
        return c;
    }

    private float[] centre() {
        float[] p = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Returns degrees from -180 to 180. Crossing the left axis makes a difference near ±360,
        // which postRotate draws as the same small turn.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
