/*
 * Drives the help screens, the about screen and the privacy page through Robolectric. It checks
 * that list sizes follow the string arrays behind them and that taps open the next screen. The
 * help test follows one path: the group list starts a question screen with the tapped position as
 * the "QAGroupId" extra. That intent then builds the question screen, where toggle expands and
 * collapses a row. The about test reuses toggle on its own list, then follows the privacy button's
 * intent into the page whose web view load is checked, and a second test loads that page under the
 * zh-rCN qualifier.
 */
package com.gm.ultraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.gm.ultraspeed.activity.AboutUsActivity;
import com.gm.ultraspeed.activity.CommentQAActivity;
import com.gm.ultraspeed.activity.PrivacyRuleActivity;
import com.gm.ultraspeed.activity.QAMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

public class HelpAboutTest extends AppTestBase {

    /** Taps a row's question and lets its answer slide open or shut. */
    private static View toggle(RecyclerView list, int position, int questionId, int answerId) {
        // The list is measured and laid out at a fixed 480 by 800 size before use, so that
        // getChildAt finds bound rows to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position);
        row.findViewById(questionId).performClick();
        // The answer slides open or shut; advancing the paused main looper by 400 ms lets that
        // finish before the caller reads its visibility.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return row.findViewById(answerId);
    }

    @Test
    public void helpListsTheGroupsAndATapOpensItsQuestions() {
        QAMainActivity help = Robolectric.buildActivity(QAMainActivity.class).setup().get();
        ListView groups = help.findViewById(R.id.qamain_list);
        String[] titles = help.getResources().getStringArray(R.array.google_qa_main);
        assertEquals(titles.length, groups.getAdapter().getCount());
        // Clicks the second group with position and id both 1, so the started intent must carry 1
        // as its QAGroupId extra.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        Intent opened = shadowOf(help).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("QAGroupId", -1));

        CommentQAActivity questions = Robolectric.buildActivity(CommentQAActivity.class, opened).setup().get();
        assertEquals(titles[1], ((Toolbar) questions.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = questions.findViewById(R.id.expanded_list);
        // A group's array holds questions and answers in pairs, so the row count is half its
        // length: 10 entries give 5 rows.
        assertEquals(help.getResources().getStringArray(R.array.google_qa_main_1).length / 2, list.getAdapter().getItemCount());
        View answer = toggle(list, 0, R.id.qa_questionLayout, R.id.qa_answerLayout);
        assertEquals(View.VISIBLE, answer.getVisibility());
        // An open row turns its arrow to -180 degrees, compared within a 0.01 tolerance.
        assertEquals(-180f, list.getChildAt(0).findViewById(R.id.qa_itemTitle_arrow).getRotation(), 0.01f);
        answer = toggle(list, 0, R.id.qa_questionLayout, R.id.qa_answerLayout);
        assertEquals(View.GONE, answer.getVisibility());

        Toolbar toolbar = questions.findViewById(R.id.toolbar);
        // The navigation button is found by type rather than id, so every ImageButton child is
        // clicked; the expected result is that the activity finishes.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(questions.isFinishing());
    }

    @Test
    public void everyQuestionArrayHoldsPairsForEachGroup() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int groups = res.getStringArray(R.array.google_qa_main).length;
        // Three numbered group arrays plus bussiness, so the help title array must hold one less
        // than this list, that is 3.
        int[] arrays = {R.array.google_qa_main_0, R.array.google_qa_main_1, R.array.google_qa_main_2, R.array.bussiness};
        assertEquals(groups, arrays.length - 1);
        for (int id : arrays) {
            int entries = res.getStringArray(id).length;
            // An odd or empty array would leave a question without its answer and break the
            // halving used for row counts.
            assertTrue(entries > 0 && entries % 2 == 0);
        }
    }

    @Test
    public void aboutExpandsItsQuestionsShowsTheVersionAndOpensThePrivacyPolicy() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("2.0.0", text(about, R.id.curVersionTextView));
        RecyclerView list = about.findViewById(R.id.bussiness_list);
        assertEquals(about.getResources().getStringArray(R.array.bussiness).length / 2, list.getAdapter().getItemCount());
        // Expands the second row of the about list and checks that its answer becomes visible.
        assertEquals(View.VISIBLE, toggle(list, 1, R.id.bussiness_questionLayout, R.id.bussiness_answerLayout).getVisibility());

        about.findViewById(R.id.privacy_rule_btn).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyRuleActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyRuleActivity page = Robolectric.buildActivity(PrivacyRuleActivity.class, privacy).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // Under the default locale the web view loads the English policy page.
        assertEquals("http://www.app-policy.example/en/mprivacypolicy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void privacyPolicyIsChineseInChina() {
        PrivacyRuleActivity page = Robolectric.buildActivity(PrivacyRuleActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://www.app-policy.example/mprivacypolicy.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }
}
