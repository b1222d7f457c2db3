/*
 * Shows a screen that loads, into a WebView, the URL carried by the intent's serialized control
 * action, with a back button that closes it.
 */
package com.selnotro.atwork.modules.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

/**
 * Shows a web page inside the app.
 */
public class WebViewActivity extends FragmentActivity {

    private static final String DATA_WEB_VIEW_CONTROL_ACTION = "DATA_WEB_VIEW_CONTROL_ACTION";

    /**
     * The action travels as a Serializable extra under a private key that onCreate reads back.
     */
    public static Intent getIntent(Context context, WebViewControlAction action) {
        return new Intent(context, WebViewActivity.class).putExtra(DATA_WEB_VIEW_CONTROL_ACTION, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        WebViewControlAction action = (WebViewControlAction) getIntent().getSerializableExtra(DATA_WEB_VIEW_CONTROL_ACTION);
        WebView webView = findViewById(R.id.web_view);
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(action.mUrl);
    }
}
