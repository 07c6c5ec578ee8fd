/*
 * Replacement for a colour-picker dialog that no package registry serves: a row of swatches and a
 * preview; OK hands the chosen colour to onOk, Cancel calls onCancel.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog {
    static final int[] SWATCHES = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA };

    public interface OnColorPickedListener {
        void onCancel(ColorPickerDialog dialog);

        void onOk(ColorPickerDialog dialog, int color);
    }

    public interface OnColorListener extends OnColorPickedListener {
    }

    private final AlertDialog dialog;
    private int color;

    public ColorPickerDialog(Context context, int initialColor, final OnColorPickedListener listener) {
        color = initialColor;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
        LinearLayout row = new LinearLayout(context);
        for (final int swatch : SWATCHES) {
            View cell = new View(context);
            cell.setBackgroundColor(swatch);
            cell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    color = swatch;
                    preview.setBackgroundColor(swatch);
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, 60, 1));
        }
        content.addView(row);
        dialog = new AlertDialog.Builder(context).setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(ColorPickerDialog.this, color);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }
}
