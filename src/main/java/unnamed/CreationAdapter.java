/*
 * Grid adapter over saved image file paths. Each cell is built by the sticker grid's shared cell
 * method, shows its file through the image loader, and on a tap hands the path to the activity's
 * openImage.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixnovel.nameart.MyCreation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of the saved images; a tap opens one.
 */
public class CreationAdapter extends ArrayAdapter<String> {
    private final MyCreation activity;
    private final ImageLoader loader;

    public CreationAdapter(MyCreation activity, ArrayList<String> paths, ImageLoader loader) {
        super(activity, 0, paths);
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = StickerAdapter.cell(convertView, parent);
        final String path = getItem(position);
        loader.displayImage("file://" + path, cell);
        // The listener is set on every bind because a reused cell would otherwise keep an earlier
        // path.
        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.openImage(path);
            }
        });
        return cell;
    }
}
