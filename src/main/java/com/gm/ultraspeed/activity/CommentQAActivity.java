/*
 * Shows one group of questions and answers as a collapsible list. The group is chosen by the
 * "QAGroupId" extra and the title by the "QATitle" extra, both supplied by the screen that starts
 * this activity. loadQAS must run before loadUnits, because the adapter is created from qaItems.
 */
package com.gm.ultraspeed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.github.aakira.expandablelayout.Utils;
import com.gm.ultraspeed.R;
import com.gm.ultraspeed.customConponent.adapter.QAExpandableAdapter;
import com.gm.ultraspeed.customConponent.adapter.QAItemModel;
import com.gm.ultraspeed.customConponent.customView.DividerItemDecoration;
import com.gm.ultraspeed.customConponent.customView.ExpandableView;

import java.util.ArrayList;
import java.util.List;

public class CommentQAActivity extends AppCompatActivity {
    private ExpandableView mExpandableListView;
    private Toolbar mToolbar;
    private String packageType;
    private int[] resId;
    private List<QAItemModel> qaItems = new ArrayList<QAItemModel>();
    private List<String> mQestions = new ArrayList<String>();
    private List<String> mAnswers = new ArrayList<String>();

    private int[] googleResId = new int[] {R.array.google_qa_main_0,
            R.array.google_qa_main_1,
            R.array.google_qa_main_2,
    };
    private int[] chinaResId = new int[] {R.array.china_qa_main_0,
            R.array.china_qa_main_1,
            R.array.china_qa_main_2,
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_comment);

        loadQAS();
        loadUnits();
    }

    private void loadQAS(){
        Intent intent = getIntent();
        // Without the extra the group defaults to 0; the value indexes a three-entry array, so
        // only 0, 1 and 2 are valid.
        int qaId = intent.getIntExtra("QAGroupId", 0);
        resId = googleResId;

        // The array alternates question, answer, question, answer...
        String[] array = getResources().getStringArray(resId[qaId]);
        // Two entries are read per pass, so each group's array must have an even length.
        for (int i=0; i<array.length; ) {
            mQestions.add(array[i++]);
            mAnswers.add(array[i++]);
        }

        for (int i=0; i < mQestions.size(); i++) {
            qaItems.add(new QAItemModel(mQestions.get(i), mAnswers.get(i), Utils.createInterpolator(7)));
        }
    }

    private void loadUnits(){
        mExpandableListView = (ExpandableView) findViewById(R.id.expanded_list);
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        initToolbar(mToolbar);
        // The title comes straight from the intent; if the extra is absent, getStringExtra returns
        // null.
        mToolbar.setTitle(getIntent().getStringExtra("QATitle"));
        // Draws a divider between rows, using a drawable resource.
        mExpandableListView.addItemDecoration( new DividerItemDecoration(this, getResources().getDrawable(R.drawable.expandbleview_decoration)));

        mExpandableListView.setLayoutManager(new LinearLayoutManager(this));
        mExpandableListView.setAdapter(new QAExpandableAdapter(this, qaItems));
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

}
