/*
 * Grid adapter over a list of CrownItem that loads each crown's image through the image loader.
 * Local items use their own path, and remote ones use the crown_server resource as a prefix. A tap
 * reports the cell's position to the activity's openItem.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnovel.nameart.OnlineCrown;
import com.ixnovel.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Saved crowns and the crown server's crowns; a tap opens one.
 */
public class CrownAdapter extends BaseAdapter {
    private final OnlineCrown activity;
    private ArrayList<CrownItem> items;
    private final ImageLoader loader;

    public CrownAdapter(OnlineCrown activity, ArrayList<CrownItem> items, ImageLoader loader) {
        this.activity = activity;
        this.items = items;
        this.loader = loader;
    }

    /**
     * Replaces the list and redraws the grid; taps then report positions into this new list.
     */
    public void setItems(ArrayList<CrownItem> items) {
        this.items = items;
        notifyDataSetChanged();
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView cell = StickerAdapter.cell(convertView, parent);
        CrownItem item = items.get(position);
        // Local paths are passed as they are. Remote paths are names appended to the server
        // prefix.
        String uri = item.isLocal ? item.path : activity.getString(R.string.crown_server) + item.path;
        loader.displayImage(uri, cell);
        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.openItem(position);
            }
        });
        return cell;
    }
}
