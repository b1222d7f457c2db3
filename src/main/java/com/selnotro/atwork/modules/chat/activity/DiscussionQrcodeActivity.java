/*
 * Shows a discussion's join text on a screen built in code: createIntent stores the Discussion
 * under EXTRA_DISCUSSION, and onCreate reads it back and fills a single TextView with one
 * formatted string.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * The discussion's join code, in its plainest form: the discussion's name and the text a QR code
 * would carry.
 */
public class DiscussionQrcodeActivity extends Activity {

    public static final String EXTRA_DISCUSSION = "EXTRA_DISCUSSION";

    public static Intent createIntent(Context context, Discussion discussion) {
        return new Intent(context, DiscussionQrcodeActivity.class).putExtra(EXTRA_DISCUSSION, discussion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back under the same key createIntent wrote.
        Discussion discussion = getIntent().getParcelableExtra(EXTRA_DISCUSSION);
        TextView text = new TextView(this);
        // The view is built in code rather than inflated, so it gets its id here and can be found
        // as R.id.discussion_qrcode_text.
        text.setId(R.id.discussion_qrcode_text);
        // The format string gets three arguments in this order: name, domain id, discussion id.
        text.setText(getString(R.string.discussion_qrcode_text, discussion.mName, discussion.mDomainId, discussion.mDiscussionId));
        setContentView(text);
    }
}
