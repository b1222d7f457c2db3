package com.selnotro.atwork.modules.bing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A bing's page, in its plainest form: it shows the bing's id.
 */
public class BingDetailActivity extends Activity {

    public static final String EXTRA_BING_ID = "EXTRA_BING_ID";

    public static Intent newIntent(Context context, String bingId) {
        return new Intent(context, BingDetailActivity.class).putExtra(EXTRA_BING_ID, bingId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_BING_ID));
        setContentView(view);
    }
}
