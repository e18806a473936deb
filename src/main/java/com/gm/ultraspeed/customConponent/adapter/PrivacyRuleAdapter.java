/*
 * Lists privacy rules from a string array resource, with a title row at position 0 and one
 * numbered row per array entry after it, each built by inflating a new layout.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm.ultraspeed.R;

public class PrivacyRuleAdapter extends BaseAdapter {

    private Activity mContext;
    private String[] ruleContents;
    private String[] ruleNames;

    public PrivacyRuleAdapter(Activity context) {
        this.mContext = context;
        ruleContents = mContext.getResources().getStringArray(R.array.privacy_rule_content);
    }

    public int getCount() {
        // The extra row is the title, so 3 rules give 4 rows.
        return ruleContents.length + 1;
    }

    @Override
    public Object getItem(int i) {
        // Rows are built from the array by position, so no item object is returned.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LinearLayout layout;
        if (position == 0) {
            // The title row takes no data.
            layout = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.activity_privacy_rule_title, null);
        } else {
            layout = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.activity_privacy_rule_item, null);
            TextView title = (TextView) layout.findViewById(R.id.privacy_rule_title);
            TextView content = (TextView) layout.findViewById(R.id.privacy_rule_content);
            // Shifts to a zero-based array index; the title numbers the rules from 1.
            position -= 1;
            // Position 2 becomes index 1, shown as number 2 with the second entry's content; the
            // label after the number is the same fixed text on every row.
            title.setText((position + 1) + "、隐私条款标题");
            content.setText(ruleContents[position]);
        }
        return layout;
    }
}
