package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the chat info page of a chat session, opened from the chat screen.
 */
public class ChatInfoActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, ChatSession session) {
        // The session travels in the intent under "DATA_SESSION"; the fragment created below is
        // given no arguments of its own.
        return new Intent(context, ChatInfoActivity.class).putExtra("DATA_SESSION", session);
    }

    @Override
    protected Fragment createFragment() {
        return new ChatInfoFragment();
    }
}
