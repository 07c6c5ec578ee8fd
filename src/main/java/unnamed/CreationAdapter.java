package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnovel.nameart.MyCreation;

import java.util.ArrayList;

/**
 * Thumbnails of the saved images; a tap opens one.
 */
public class CreationAdapter extends BaseAdapter {
    private final MyCreation activity;
    private final ArrayList<String> paths;
    private final PictureLoader loader;

    public CreationAdapter(MyCreation activity, ArrayList<String> paths, PictureLoader loader) {
        this.activity = activity;
        this.paths = paths;
        this.loader = loader;
    }

    public int getCount() {
        return paths.size();
    }

    public Object getItem(int position) {
        return paths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = StickerAdapter.cell(convertView, parent);
        final String path = paths.get(position);
        loader.displayImage("file://" + path, cell, null);
        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.openImage(path);
            }
        });
        return cell;
    }
}
