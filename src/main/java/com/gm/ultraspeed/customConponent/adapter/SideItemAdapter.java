/*
 * Supplies the navigation drawer rows, each pairing a name from a string array resource with the
 * icon at the same index in a fixed drawable table. The row count depends on login state, which is
 * checked again on every getCount call.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.util.AppUtils;

public class SideItemAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Indexed by position alongside itemNames, so its order has to match the names resource.
     */
    private int logos[] = {R.drawable.btn_wenti, R.drawable.btn_guanyu, R.drawable.fb, R.drawable.btn_kefu, R.drawable.lock, R.drawable.exit};
    private String[] itemNames;

    public SideItemAdapter(Activity context) {
        this.mContext = context;
        itemNames = context.getResources().getStringArray(R.array.side_items);
    }

    public int getCount() {
        // Logged out, the last two names are dropped: with six names, only the first four rows
        // show.
        return AppUtils.checkIsLogin(mContext) ? itemNames.length : itemNames.length - 2;
    }

    @Override
    public Object getItem(int i) {
        // Returns the name at that index, whether or not the row is currently shown.
        return itemNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LinearLayout layout = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.activity_main_nav_item, null);
        TextView text = (TextView) layout.findViewById(R.id.drawer_list_item_text);
        text.setText(itemNames[position]);
        ImageView logo = (ImageView) layout.findViewById(R.id.drawer_list_item_logo);
        // Picks the icon by the row's position, so the table needs at least as many entries as the
        // rows shown.
        logo.setBackground(mContext.getResources().getDrawable(logos[position]));
        return layout;
    }
}
