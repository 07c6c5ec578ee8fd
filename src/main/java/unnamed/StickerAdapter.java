/*
 * Grid adapter over StickerItem that passes each item's path unchanged to the image loader. Its
 * static cell method builds or reuses the square ImageView cells that the creation and crown grids
 * also use.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square thumbnails of stickers, three to a row.
 */
public class StickerAdapter extends ArrayAdapter<StickerItem> {
    private final ImageLoader loader;

    public StickerAdapter(Context context, ArrayList<StickerItem> items, ImageLoader loader) {
        super(context, 0, items);
        this.loader = loader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = cell(convertView, parent);
        loader.displayImage(getItem(position).path, cell);
        return cell;
    }

    /** A grid cell a third of the screen wide, reused when the grid hands one back. */
    static ImageView cell(View convertView, ViewGroup parent) {
        if (convertView != null) {
            // A recycled cell is cast back to ImageView, which relies on the grid handing back
            // cells made here.
            return (ImageView) convertView;
        }
        // The side is a third of the screen width: 1080 pixels gives 360-pixel cells.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
        ImageView cell = new ImageView(parent.getContext());
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // CENTER_INSIDE shows the whole image and scales it down only when it is larger than the
        // cell.
        cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return cell;
    }
}
