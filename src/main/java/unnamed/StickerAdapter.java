package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Square thumbnails of stickers, three to a row.
 */
public class StickerAdapter extends BaseAdapter {
    private final ArrayList<StickerItem> items;
    private final PictureLoader loader;

    public StickerAdapter(Context context, ArrayList<StickerItem> items, PictureLoader loader) {
        this.items = items;
        this.loader = loader;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = cell(convertView, parent);
        loader.displayImage(items.get(position).path, cell, null);
        return cell;
    }

    /** A grid cell a third of the screen wide, reused when the grid hands one back. */
    static ImageView cell(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return (ImageView) convertView;
        }
        int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
        ImageView cell = new ImageView(parent.getContext());
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return cell;
    }
}
