/*
 * Lists the question groups and opens CommentQAActivity for the row that is tapped. loadUnits sets
 * the adapter before calling setOnItemClickJump, which reads that adapter back from the list;
 * called earlier, it would find no adapter.
 */
package com.gm.ultraspeed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.customConponent.adapter.QAMainAdapter;

public class QAMainActivity extends AppCompatActivity {
    private ListView mQAmainList;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qamain);

        loadUnits();
    }

    public void loadUnits() {
        mQAmainList = (ListView) this.findViewById(R.id.qamain_list);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(mToolbar);

        mQAmainList.setAdapter(new QAMainAdapter(this));
        setOnItemClickJump(mQAmainList);
    }

    private void initToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.btn_fanhui);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setOnItemClickJump(ListView listView) {
        QAMainAdapter adapter = ((QAMainAdapter)listView.getAdapter());
        // The titles are read once. The clicked row's position indexes this array directly, so the
        // adapter's rows must be in the same order as its entries.
        final String[] qas = adapter.getQAs();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QAMainActivity.this, CommentQAActivity.class);
                // The row position becomes the group id that CommentQAActivity uses to pick its
                // resource array. For example, tapping the third row sends 2, which selects that
                // screen's third array.
                intent.putExtra("QAGroupId", position);
                intent.putExtra("QATitle", qas[position]);
                startActivity(intent);
            }
        });
    }
}
