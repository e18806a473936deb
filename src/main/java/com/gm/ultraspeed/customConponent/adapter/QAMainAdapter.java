/*
 * Shows each entry of a string array resource as a single row of text, inflating a new row on
 * every getView call.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm.ultraspeed.R;

public class QAMainAdapter extends BaseAdapter {

    private Activity mContext;
    private String[] mQAs;

    public QAMainAdapter(Activity context) {
        this.mContext = context;
        mQAs = mContext.getResources().getStringArray(R.array.google_qa_main);
    }

    public int getCount() {
        // One row per array entry, and an empty array gives an empty list.
        return mQAs.length;
    }

    @Override
    public Object getItem(int i) {
        // Callers can read the row text through getQAs instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LinearLayout layout = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.activity_qamain_item, null);
        TextView content = (TextView) layout.findViewById(R.id.qaMain_item_content);
        content.setText(mQAs[position]);
        return layout;
    }

    public String[] getQAs() {
        // Returns the adapter's own array, so a clicked position maps directly to its text.
        return mQAs;
    }
}
