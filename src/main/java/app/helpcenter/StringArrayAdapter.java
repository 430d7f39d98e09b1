/*
 * Supplies spinner rows from a fixed String array. Each row inflates the spinner_row layout, and
 * its spinnerText label is set to the string at that position.
 */
package app.helpcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydavan.R;

public final class StringArrayAdapter extends BaseAdapter {

    public final Context context;
    public final String[] items;

    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the string. The listeners here look up the text in
        // TicketConstants by position instead.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder as a tag, so only newly inflated rows pay
        // for findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.label = convertView.findViewById(R.id.spinnerText);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String itemValue = items[position];
        viewHolder.label.setText(itemValue);
        return convertView;
    }

    /**
     * Caches the label view of one inflated row and is stored as that row's tag.
     */
    public static final class ViewHolder {
        public TextView label;
    }
}
