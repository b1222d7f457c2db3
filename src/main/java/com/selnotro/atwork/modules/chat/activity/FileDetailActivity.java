/*
 * Shows one file message of a chat in a FileStatusView built in code. createIntent stores the chat
 * id, the file message and an optional parent multipart message as extras. onCreate reads them
 * back by the same keys and hands them to the view, and onResume passes each resume on to that
 * view. onActivityResult shows a success toast when a request started with REQUEST_SAVE_TO_DROPBOX
 * comes back with RESULT_OK.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMultiPartMessage;
import com.selnotro.atwork.modules.chat.component.FileStatusView;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * The detail of a chat's file message: its transfer, opening, preview and the more menu, in a
 * FileStatusView.
 */
public class FileDetailActivity extends FragmentActivity {

    public static final String EXTRA_CHAT_ID = "KEY_INTENT_CHAT_ID";
    public static final String EXTRA_MESSAGE = "KEY_INTENT_FILE_MESSAGE";
    public static final String EXTRA_PARENT = "KEY_INTENT_PARENT_MESSAGE";

    public static final int REQUEST_SAVE_TO_DROPBOX = 273;

    /**
     * Set in onCreate, which the framework runs before onResume, so onResume finds it set.
     */
    private FileStatusView mFileStatusView;

    /**
     * @param parent the multipart message the file is part of, or null
     */
    public static Intent createIntent(Context context, String chatId, ChatFileMessage message, ChatMultiPartMessage parent) {
        return new Intent(context, FileDetailActivity.class).putExtra(EXTRA_CHAT_ID, chatId)
                .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_PARENT, parent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFileStatusView = new FileStatusView(this);
        setContentView(mFileStatusView);
        // A missing parent extra casts to null, so a file that is not part of a multipart message
        // passes null on to the view.
        mFileStatusView.setChatMessage(getIntent().getStringExtra(EXTRA_CHAT_ID),
                (ChatFileMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE),
                (ChatMultiPartMessage) getIntent().getSerializableExtra(EXTRA_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFileStatusView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both must match: a cancelled save, or a result for any other request code, shows
        // nothing.
        if (REQUEST_SAVE_TO_DROPBOX == requestCode && Activity.RESULT_OK == resultCode) {
            ToastUtil.showToast(R.string.save_to_dropbox_success);
        }
    }
}
