/* Listener of the line colour picker (stubs/uz/shift/colorpicker/LineColorPicker.java). */
package unnamed;

public interface ColorChangeListener {
    void onColorPicked(int color);
}
