package com.selnotro.atwork.appservice;

import com.foreverht.db.service.repository.BingRepository;
import com.foreverht.db.service.repository.MessageRepository;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingPost;

/**
 * The user's bings (urgent messages) in the app database.
 */
public class BingManager {

    private static final BingManager sInstance = new BingManager();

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
}
