package com.selnotro.atwork.modules.bing.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVoiceMessage;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;

/**
 * The reply thread of a bing. Only its refresh request is here: the screen itself comes with the
 * bing issue.
 */
public class BingChatFragment extends Fragment {

    public static final String ACTION_REFRESH = "ACTION_BING_CHAT_REFRESH";

    /**
     * A local broadcast: only receivers in this process listening for ACTION_REFRESH hear it.
     */
    public static void notifyRefresh() {
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH));
    }

    /**
     * A voice reply played to its end counts as read.
     */
    public static void onVoicePlayed(ChatVoiceMessage message) {
        // Set in memory first, so the message saved next carries the read state.
        message.read = ReadState.AbsolutelyRead;
        BingSearchManager.getInstance().updateMessage(BaseApplication.appContext, message);
    }
}
