/*
 * Lets the user edit one text field of a cached discussion, its name or its intro, and sends the
 * whole discussion to the server. The field comes from the EXTRA_FIELD extra. On success the page
 * shows a toast and closes; on a network failure the error goes to ErrorHandler and the page stays
 * open.
 */
package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.foreverht.cache.DiscussionCache;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallback;
import com.selnotro.atwork.appservice.DiscussionApiHelper;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.fragment.ModifyFieldType;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Edits a discussion's name or intro and saves it on the server.
 */
public class DiscussionModifyActivity extends Activity {

    public static final String EXTRA_DISCUSSION_ID = "EXTRA_DISCUSSION_ID";
    public static final String EXTRA_FIELD = "EXTRA_FIELD";

    public static Intent createIntent(Context context, Discussion discussion, ModifyFieldType.Field field) {
        return new Intent(context, DiscussionModifyActivity.class).putExtra(EXTRA_DISCUSSION_ID, discussion.mDiscussionId).putExtra(EXTRA_FIELD, field);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Discussion discussion = DiscussionCache.getInstance().getDiscussion(getIntent().getStringExtra(EXTRA_DISCUSSION_ID));
        // Only NAME_MODIFY picks the name; any other or missing value falls back to the intro.
        boolean name = ModifyFieldType.Field.NAME_MODIFY == getIntent().getSerializableExtra(EXTRA_FIELD);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setId(R.id.discussion_modify_input);
        // With no cached discussion, the box starts empty.
        input.setText(null == discussion ? "" : name ? discussion.mName : discussion.mIntro);
        Button save = new Button(this);
        save.setId(R.id.discussion_modify_save);
        save.setText(R.string.save);
        // Save is disabled when the discussion is not cached, so the click handler below always
        // has one to write to.
        save.setEnabled(null != discussion);
        layout.addView(input);
        layout.addView(save);
        setContentView(layout);
        save.setOnClickListener(v -> {
            // The cached object is changed before the request is sent, so it holds the new text
            // whatever the server answers.
            if (name) {
                discussion.mName = input.getText().toString();
            } else {
                discussion.mIntro = input.getText().toString();
            }
            DiscussionApiHelper.getInstance().modifyDiscussion(this, discussion, new DiscussionCallback.Result() {
                @Override
                public void success() {
                    ToastUtil.showToast(R.string.modify_group_info_success);
                    // Closing only on success keeps the typed text in place for another try after
                    // a failure.
                    finish();
                }

                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
                }
            });
        });
    }
}
