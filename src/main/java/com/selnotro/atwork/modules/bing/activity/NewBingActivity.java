/*
 * Collects the bing's text and member ids and hands both to BingService when send is tapped. The
 * members start from the intent's list, if there is one, and whatever the user picker returns
 * replaces them entirely. The members label shows the current count after each change.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.modules.bing.service.BingService;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Writes a new bing: its text and its members (picked in the user picker, or handed in), sent
 * with the title bar's right text; the screen closes once the server took it.
 */
public class NewBingActivity extends FragmentActivity {

    private static final int REQUEST_MEMBERS = 1;

    /**
     * The members the bing goes to; the intent's list is copied in rather than kept, and a picker
     * result clears it first.
     */
    private ArrayList<String> mMemberIds = new ArrayList<>();

    private TextView mMembersView;

    public static Intent newIntent(Context context, BingSourceInfo sourceInfo, ArrayList<String> memberIds) {
        return new Intent(context, NewBingActivity.class).putExtra("DATA_BING_SOURCE", sourceInfo).putExtra("DATA_BING_MEMBERS", memberIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bing);
        ArrayList<String> memberIds = getIntent().getStringArrayListExtra("DATA_BING_MEMBERS");
        if (null != memberIds) {
            mMemberIds.addAll(memberIds);
        }
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.new_bing);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        mMembersView = findViewById(R.id.tv_bing_members);
        mMembersView.setText(getString(R.string.bing_members_count, mMemberIds.size()));
        // The picker opens with a default control action; its choice comes back through
        // onActivityResult under REQUEST_MEMBERS.
        mMembersView.setOnClickListener(v -> startActivityForResult(UserSelectActivity.createIntent(this, new UserSelectControlAction()), REQUEST_MEMBERS));
        TextView sendView = findViewById(R.id.title_bar_common_right_text);
        sendView.setText(R.string.send);
        sendView.setVisibility(TextView.VISIBLE);
        sendView.setOnClickListener(v -> {
            // The text is read and trimmed at the moment of the tap.
            String content = ((EditText) findViewById(R.id.et_bing_content)).getText().toString().trim();
            BingService.getInstance().createBing(content, mMemberIds, bing -> {
                // A null bing means the send failed: the screen stays open with the text in place,
                // so send can be tapped again.
                if (null == bing) {
                    ToastUtil.showToast(R.string.bing_send_failed);
                } else {
                    finish();
                }
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request leaves the current members as they are.
        if (REQUEST_MEMBERS == requestCode && RESULT_OK == resultCode) {
            mMemberIds.clear();
            // The picked contacts are read from the picker's shared holder, not from the result
            // intent.
            for (ShowListItem item : UserSelectActivity.SelectedContactHolder.getSelectedContacts()) {
                mMemberIds.add(item.getId());
            }
            mMembersView.setText(getString(R.string.bing_members_count, mMemberIds.size()));
        }
    }
}
