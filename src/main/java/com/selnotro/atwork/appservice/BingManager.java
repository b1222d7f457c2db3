package com.selnotro.atwork.appservice;

import android.content.Context;
import android.widget.TextView;

import com.foreverht.db.service.repository.BingRepository;
import com.foreverht.db.service.repository.MessageRepository;
import com.selnotro.atwork.utils.AsyncUtils;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingPost;
import com.selnotro.atwork.modules.bing.model.BingFilter;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.bing.model.BingTab;
import com.selnotro.atwork.modules.bing.service.BingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bings (urgent messages) in the app database.
 */
public class BingManager {

    private static final BingManager sInstance = new BingManager();

    /**
     * Volatile because it is written on queryBingList's background thread and read or cleared from
     * other threads.
     */
    private volatile boolean mLoaded;

    public static BingManager getInstance() {
        return sInstance;
    }

    /**
     * The server took the user's reply in the bing: it becomes the bing's last reply.
     */
    public void onMessageSent(String bingId, String deliveryId) {
        BingRepository.getInstance().updateLastReply(bingId, deliveryId);
    }

    /**
     * The server confirmed the bing's withdrawal: the bing and its replies leave the store.
     */
    public void handleBingPost(BingPost bingPost) {
        BingRepository.getInstance().removeBing(bingPost.mBingId);
        MessageRepository.BING.removeMessagesTo(bingPost.mBingId);
    }

    /**
     * Whether the latest bings were fetched from the server since the user signed in.
     */
    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Forgets the fetch, so the next list asks the server again (sign-out).
     */
    public void clear() {
        mLoaded = false;
    }

    /**
     * The tab's bings, latest first, as the filter (null: all) picks them by sender. The first
     * query fetches the latest page from the server.
     */
    public void queryBingList(Context context, BingTab tab, BingFilter filter, DataCallback<List<BingInfo>> callback) {
        AsyncUtils.runAsync(() -> {
            // A failed fetch leaves mLoaded false, so the next query tries the server again. This
            // list is still built from the store.
            if (!mLoaded && BingService.getInstance().fetchPage(0).success) {
                mLoaded = true;
            }
            User user = AtworkApplication.getCurrentUser();
            // With nobody signed in, userId is null and no bing counts as the user's own: SEND
            // shows nothing and RECEIVE shows everything.
            String userId = null == user ? null : user.mUserId;
            List<BingInfo> bings = new ArrayList<>();
            for (BingInfo bing : BingRepository.getInstance().queryBings(null)) {
                boolean own = null != bing.mFrom && bing.mFrom.equals(userId);
                // A bing is skipped when it fails either the tab test or the filter test. Any
                // other tab or a null filter lets every bing through.
                if ((BingTab.NEW == tab && ReadState.Unread != bing.mReadState) || (BingTab.STAR == tab && !bing.mStar)
                        || (BingFilter.SEND == filter && !own) || (BingFilter.RECEIVE == filter && own)) {
                    continue;
                }
                bings.add(bing);
            }
            return bings;
        }, callback);
    }

    /**
     * The stored bing, or null.
     */
    public void queryBingInfo(Context context, String bingId, DataCallback<BingInfo> callback) {
        AsyncUtils.runAsync(() -> {
            List<BingInfo> bings = BingRepository.getInstance().queryBings(bingId);
            // Only the first match is used if the store returns more than one.
            return bings.isEmpty() ? null : bings.get(0);
        }, callback);
    }

    /**
     * The sender's name as the message carries it, else as the server knows the sender.
     */
    public void showSenderName(TextView nameView, ChatPostMessage message, String chatId) {
        // The text is set first, even to null, so the view never keeps an earlier name while the
        // lookup runs.
        nameView.setText(message.mMyName);
        if (null != message.mMyName) {
            return;
        }
        UserProfileManager.getInstance().getUserInfo(nameView.getContext(), message.from, message.mFromDomain, new UserCallbacks.UserInfoCallback() {
            @Override
            public void onSuccess(User user) {
                // User callbacks arrive on the main thread, so the view can be updated here.
                nameView.setText(user.mName);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }
}
