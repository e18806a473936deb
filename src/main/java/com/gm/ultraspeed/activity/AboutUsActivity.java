/*
 * Shows an about screen with a collapsible list of question-and-answer pairs read from a string
 * array resource, the current version name, and a button that opens the privacy policy screen.
 * onCreate sets the layout, then loadQAS fills qaItems before loadUnits passes that list to the
 * adapter, so the adapter is built from the complete list. The toolbar's back icon closes the
 * activity.
 */
package com.gm.ultraspeed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.Utils;
import com.gm.ultraspeed.R;
import com.gm.ultraspeed.customConponent.adapter.BussinessExpandableAdapter;
import com.gm.ultraspeed.customConponent.adapter.BussinessItemModel;
import com.gm.ultraspeed.customConponent.customView.ExpandableView;
import com.gm.ultraspeed.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout privacyRuleBtn;
    private TextView mCurVersionTextView;
    private ExpandableView mExpandableListView;
    private Toolbar mToolbar;
    private List<BussinessItemModel> qaItems = new ArrayList<BussinessItemModel>();
    private List<String> mQestions = new ArrayList<String>();
    private List<String> mAnswers = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        loadQAS();
        loadUnits();
    }

    private void loadQAS(){
        // The array alternates question, answer, question, answer...
        String[] array = getResources().getStringArray(R.array.bussiness);
        // Each pass consumes two entries, so the resource array must have an even length; with an
        // odd count the second read on the last pass runs past the end.
        for (int i=0; i<array.length; ) {
            mQestions.add(array[i++]);
            mAnswers.add(array[i++]);
        }

        // After the loop above both lists have the same size, so question i is always paired with
        // answer i.
        for (int i=0; i < mQestions.size(); i++) {
            qaItems.add(new BussinessItemModel(mQestions.get(i), mAnswers.get(i), Utils.createInterpolator(7)));
        }
    }

    private void loadUnits(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        privacyRuleBtn = (RelativeLayout) findViewById(R.id.privacy_rule_btn);
        mExpandableListView = (ExpandableView) findViewById(R.id.bussiness_list);

        // LinearLayoutManager lays items out in a single vertical column by default.
        mExpandableListView.setLayoutManager(new LinearLayoutManager(this));
        mExpandableListView.setAdapter(new BussinessExpandableAdapter(qaItems));


        initToolbar(mToolbar);
        // The activity itself is the click listener, and onClick tells the sources apart by view
        // id.
        privacyRuleBtn.setOnClickListener(this);
        mCurVersionTextView = (TextView) findViewById(R.id.curVersionTextView);
        mCurVersionTextView.setText(AppUtils.getASVersionName());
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

    @Override
    public void onClick(View view) {
        // Only the privacy button is registered here; a click from any other view does nothing.
        if (view.getId() == R.id.privacy_rule_btn) {
            openPrivacyRuleActivity();
        }
    }

    private void openPrivacyRuleActivity() {
        Intent intent = new Intent(this, PrivacyRuleActivity.class);
        startActivity(intent);
    }
}
