package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The bundled fonts, each cell written in its own font and tagged with the font's asset path.
 */
public class FontAdapter extends ArrayAdapter<String> {
    private final String folder;

    public FontAdapter(Context context, int layout, String[] fonts, String folder) {
        super(context, layout, fonts);
        this.folder = folder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) super.getView(position, convertView, parent);
        String path = folder + getItem(position);
        cell.setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
        cell.setTag(path);
        return cell;
    }
}
