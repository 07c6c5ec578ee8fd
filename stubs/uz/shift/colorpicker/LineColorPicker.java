/*
 * Replacement for a line colour picker that no package registry serves: a row of colour cells;
 * a touch picks the cell under the finger and tells the listener.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ColorChangeListener;

public class LineColorPicker extends View {
    /**
     * This stub always uses these nine fixed colours, whereas the public picker takes its palette
     * from the caller through setColors or a layout attribute.
     */
    private static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY };
    private final Paint paint = new Paint();
    private int selected = 0;
    private ColorChangeListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return COLORS[selected];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            float inset = i == selected ? 0 : getHeight() / 6f;
            canvas.drawRect(i * cell, inset, (i + 1) * cell, getHeight() - inset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getX() * COLORS.length / Math.max(1, getWidth()));
        selected = Math.max(0, Math.min(COLORS.length - 1, index));
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorPicked(getColor());
        }
        return true;
    }
}
