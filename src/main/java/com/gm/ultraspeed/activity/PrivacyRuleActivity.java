/*
 * Shows the privacy policy page in a WebView. One of two page addresses is chosen by the system
 * language, and links followed from the page keep loading in the same WebView.
 */
package com.gm.ultraspeed.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.util.AppUtils;

public class PrivacyRuleActivity extends AppCompatActivity {
    private WebView webView;
    private String[] urls = new String[]{"http://www.app-policy.example/en/mprivacypolicy.html",
            "http://www.app-policy.example/mprivacypolicy.html"};
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_rule);

        loadUnits();
    }

    public void loadUnits() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        initToolbar(mToolbar);
        webView = (WebView)this.findViewById(R.id.webview);

        // The first entry is the default; the second is used only when getSystemLang returns
        // exactly "CN".
        String url = urls[0];
        if (AppUtils.getSystemLang(PrivacyRuleActivity.this).equals("CN")) {
            url = urls[1];
        }
        webView.loadUrl(url);
        // Loading the URL in the same view and returning true keeps followed links in this WebView
        // instead of passing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_close_white_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
