/*
 * Adapter that shows each string of a fixed array as one spinner row inflated from spinner_row. It
 * keeps the row's TextView in a ListContent tag so recycled rows skip findViewById. The count is
 * the array length, and both item and ID are simply the row position.
 */
package com.cydavan.modules.helpcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydavan.R;

public class SpinnerAdapter extends BaseAdapter {

  private final Context mContext;
  private final String[] mItems;

  public SpinnerAdapter(Context context, String[] items) {
    this.mContext = context;
    this.mItems = items;
  }

  @Override
  public int getCount() {
    return this.mItems.length;
  }

  @Override
  public Object getItem(int i) {
    return i;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  /**
   * BaseAdapter's default getDropDownView calls this as well, so the dropdown rows use the same
   * layout. Inflating with attachToRoot false applies the parent's layout params and leaves adding
   * the row to the spinner.
   */
  @Override
  public View getView(int i, View convertView, ViewGroup options) {
    ListContent content;
    // reuse the recycled row if there is one
    if (convertView == null) {
      convertView =
          ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
              .inflate(R.layout.spinner_row, options, false);

      content = new ListContent();
      content.text = convertView.findViewById(R.id.spinnerText);
      convertView.setTag(content);
    } else {
      content = (ListContent) convertView.getTag();
    }

    // Update ListContent object with our data
    content.text.setText(mItems[i]);
    return convertView;
  }

  /**
   * View holder stored as the row's tag, holding its single TextView.
   */
  static class ListContent {

    TextView text;
  }
}
