/*
 * Shows a list of names as TextViews in one text colour fixed at construction. A null list becomes
 * an empty one both in the constructor and in setNames, so getCount never sees null. setNames does
 * not notify, so callers must trigger the redraw.
 */
package app.cinema;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>吸顶栏的影片名</p>
 */
public class TopTagAdapter extends BaseAdapter {

    private Context context;
    private List<String> names;
    private int textColor;

    public TopTagAdapter(Context context, List<String> names, int textColor) {
        this.context = context;
        this.names = names == null ? new ArrayList<String>() : names;
        this.textColor = textColor;
    }

    public void setNames(List<String> names) {
        this.names = names == null ? new ArrayList<String>() : names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        // A row is reused only if convertView is a TextView, because the inflated
        // list_item_main_tag is itself cast to TextView.
        if (convertView instanceof TextView) {
            name = (TextView) convertView;
        } else {
            name = (TextView) LayoutInflater.from(context).inflate(R.layout.list_item_main_tag, parent, false);
        }
        name.setTextColor(textColor);
        name.setText(getItem(position));
        return name;
    }
}
