/*
 * Shows a discussion's members by name and returns the one tapped. The discussion is looked up in
 * DiscussionCache by the action's id; if it is not cached, the list is empty. Members and their
 * names are built as two lists in the same order, so a tapped position maps back to its member.
 * The pick is handed over through the static holder rather than the result intent, and the page
 * closes with RESULT_OK.
 */
package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.foreverht.cache.DiscussionCache;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a member of a discussion (for select type 2, the new owner: the signed-in user is not
 * offered); the pick goes into UserSelectActivity.SelectedContactHolder with RESULT_OK.
 */
public class DiscussionMemberSelectActivity extends Activity {

    public static final String EXTRA_ACTION = "EXTRA_ACTION";

    public static Intent createIntent(Context context, DiscussionMemberSelectControlAction action) {
        return new Intent(context, DiscussionMemberSelectActivity.class).putExtra(EXTRA_ACTION, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiscussionMemberSelectControlAction action = getIntent().getParcelableExtra(EXTRA_ACTION);
        Discussion discussion = DiscussionCache.getInstance().getDiscussion(action.getDiscussionId());
        List<DiscussionMember> members = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (DiscussionMember member : null == discussion ? new ArrayList<DiscussionMember>() : discussion.mMemberList) {
            // For select type 2 the signed-in user is dropped; every other type keeps all members.
            if (2 != action.getSelectType() || !User.isCurrentUser(this, member.mUserId)) {
                members.add(member);
                names.add(member.getShowName());
            }
        }
        ListView list = new ListView(this);
        // A fixed id lets the list's scroll state be saved and restored with the activity.
        list.setId(R.id.discussion_member_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A one-item list, so the holder receives exactly the tapped member.
            UserSelectActivity.SelectedContactHolder.setSelectedContacts(Collections.<ShowListItem>singletonList(members.get(position)));
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
