/*
 * Tracks outgoing posts that await delivery confirmation, each keyed by its deliveryId, in one
 * process-wide instance: chat messages (split into pending and sending), undo or bing posts, ack
 * posts and events. When a list of delivery ids is confirmed, the matching mark or handle method
 * takes each listed entry that is present, applies its effect and removes it, skipping ids with no
 * entry. The effects are sent status, wallet confirmation, undo and message removal. Every map is
 * wrapped with Collections.synchronizedMap, so single calls are locked but whole loops are not;
 * dispatchEach holds a map's lock while iterating.
 */
package com.selnotro.atwork.modules.chat.session;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.foreverht.cache.CacheManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPost;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.DeliveryPost;
import com.selnotro.atwork.infrastructure.newmessage.post.PostEvent;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingPost;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatBingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.bing.helper.BingStateHelper;
import com.selnotro.atwork.modules.bing.fragment.BingChatFragment;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.modules.wallet.manager.WalletRequests;
import com.selnotro.atwork.modules.wallet.manager.WalletRecordManager;
import com.selnotro.atwork.utils.MessageSideUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PendingMessageCache {

    private static PendingMessageCache instance = new PendingMessageCache();

    /**
     * The LinkedHashMap keeps insertion order, so forEachMessage visits messages in the order they
     * were added; adding the same deliveryId again replaces the earlier entry.
     */
    private Map<String, ChatPostMessage> pendingMessages = Collections.synchronizedMap(new LinkedHashMap<String, ChatPostMessage>());
    /**
     * markWalletMessagesSent reads pendingMessages, while markMessagesSent reads this map, so a
     * message is confirmed only by the method matching the map it was added to.
     */
    private Map<String, ChatPostMessage> sendingMessages = Collections.synchronizedMap(new LinkedHashMap<String, ChatPostMessage>());
    private Map<String, DeliveryPost> undoPosts = Collections.synchronizedMap(new LinkedHashMap<String, DeliveryPost>());
    private Map<String, AckPost> ackPosts = Collections.synchronizedMap(new LinkedHashMap<String, AckPost>());
    private Map<String, PostEvent> pendingEvents = Collections.synchronizedMap(new LinkedHashMap<String, PostEvent>());

    private PendingMessageCache() {

    }

    public static PendingMessageCache getInstance() {
        return instance;
    }

    /**
     * Drops the posts still waiting, with the user who signs out.
     */
    public void clear() {
        pendingMessages.clear();
        sendingMessages.clear();
        undoPosts.clear();
        ackPosts.clear();
        pendingEvents.clear();
    }

    public void addPendingMessage(ChatPostMessage chatPostMessage) {
        pendingMessages.put(chatPostMessage.deliveryId, chatPostMessage);
    }

    public void addSendingMessage(ChatPostMessage chatPostMessage) {
        sendingMessages.put(chatPostMessage.deliveryId, chatPostMessage);
    }

    public void addUndoPost(DeliveryPost undoPost) {
        undoPosts.put(undoPost.deliveryId, undoPost);
    }

    public void addAckPost(AckPost ackPost) {
        ackPosts.put(ackPost.deliveryId, ackPost);
    }

    public void addPendingEvent(PostEvent postEvent) {
        pendingEvents.put(postEvent.deliveryId, postEvent);
    }

    /**
     * Only ids present in sendingMessages are handled, and they leave that map. The Bing refresh
     * and the batch update run once after the loop, even when no id matched.
     */
    public void markMessagesSent(List<String> deliveryIds) {
        List<ChatPostMessage> chatPostMessages = new ArrayList<>();

        for (String deliveryId : deliveryIds) {

            if (!sendingMessages.containsKey(deliveryId)) {
                continue;
            }

            ChatPostMessage chatPostMessage = sendingMessages.remove(deliveryId);
            // The status is set before the message joins the batch, so updateMessages receives it
            // already marked Sended.
            chatPostMessage.setChatStatus(ChatStatus.Sended);
            if (chatPostMessage instanceof ChatFileMessage) {
                ((ChatFileMessage) chatPostMessage).fileStatus = FileStatus.SENDED;
            }

            chatPostMessages.add(chatPostMessage);
            // BingManager is told per message, with the recipient and deliveryId, before the
            // shared refresh after the loop.
            BingManager.getInstance().onMessageSent(chatPostMessage.to, chatPostMessage.deliveryId);
        }

        BingStateHelper.refreshBingState();
        BingStateHelper.refreshBingList();
        BingSearchManager.getInstance().updateMessages(chatPostMessages);
    }

    /**
     * Reads from pendingMessages, not sendingMessages; handled ids leave it. Each ChatBingMessage
     * confirms its own transaction. The wallet records are updated in one batch, and only if at
     * least one Bing message matched.
     */
    public void markWalletMessagesSent(List<String> deliveryIds) {
        List<ChatPostMessage> chatPostMessages = new ArrayList<>();
        List<String> walletDeliveryIds = new ArrayList<>();

        for (String deliveryId : deliveryIds) {

            if (!pendingMessages.containsKey(deliveryId)) {
                continue;
            }

            ChatPostMessage chatPostMessage = pendingMessages.remove(deliveryId);

            if (chatPostMessage instanceof ChatBingMessage) {
                ChatBingMessage chatBingMessage = (ChatBingMessage) chatPostMessage;
                // Each Bing message confirms its own transaction as soon as it is matched, before
                // the batched record update.
                WalletRequests.getInstance().confirmTransaction(chatBingMessage.mTransactionId);
                walletDeliveryIds.add(chatPostMessage.deliveryId);
            }

            chatPostMessage.setChatStatus(ChatStatus.Sended);
            if (chatPostMessage instanceof ChatFileMessage) {
                ((ChatFileMessage) chatPostMessage).fileStatus = FileStatus.SENDED;
            }

            chatPostMessages.add(chatPostMessage);
        }

        if(!CollectionUtil.isEmpty(walletDeliveryIds)) {
            WalletRecordManager.updateRecords(walletDeliveryIds);
        }

        ChatSearchManager.getInstance().updateMessages(chatPostMessages);
    }

    public void handleUndoPosts(List<String> deliveryIds) {
        for (String deliveryId : deliveryIds) {

            if (!undoPosts.containsKey(deliveryId)) {
                continue;
            }

            // The entry is read here and removed only after handling, so it stays in the map while
            // its effects run.
            DeliveryPost deliveryPost = undoPosts.get(deliveryId);

            // BingPost is tested first; a DeliveryPost that is neither a BingPost nor an UndoPost
            // has no effect and is only removed.
            if (deliveryPost instanceof  BingPost) {
                BingPost bingPost = (BingPost)deliveryPost;
                BingManager.getInstance().handleBingPost(bingPost);

                BingChatFragment.notifyRefresh();
            } else if (deliveryPost instanceof UndoPost) {
                UndoPost undoPost = (UndoPost) deliveryPost;
                CacheManager.getInstance().undoMessage(undoPost);
                ChatSearchManager.getInstance().undoMessage(undoPost);

                UserHandleInfo user = MessageSideUtil.getSessionUser(undoPost);
                // The session is found through the user that MessageSideUtil resolves from the
                // undo post; the undo is applied to it only if a session exists.
                ChatSession session = SessionManager.getInstance().getSession(user.mUserId, null);
                if (session != null) {
                    SessionManager.getInstance().applyChatEvent(session, undoPost);
                }

                // A local broadcast, so only receivers in this app process learn that the undo
                // went through.
                Intent intent = new Intent("UNDO_MESSAGE_SEND_SUCCESSFULLY");
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);

            }

            undoPosts.remove(deliveryId);
        }
    }

    public void handleAckPosts(List<String> deliveryIds) {
        for (String deliveryId : deliveryIds) {
            if (!ackPosts.containsKey(deliveryId)) {
                continue;
            }

            AckPost ackPost = ackPosts.get(deliveryId);

            // Only REMOVE acks act here, removing the acked message ids; acks of other types are
            // just dropped from the map.
            if (AckPost.AckType.REMOVE.equals(ackPost.type)) {
                OrganizationSettingsHelper.getInstance().removeMessages(AtworkApplication.appContext, ackPost.ackIds);
            }

            ackPosts.remove(deliveryId);
        }

    }

    /**
     * Confirmed events have no further effect; their entries are only removed.
     */
    public void removePendingEvents(List<String> deliveryIds) {
        for (String deliveryId : deliveryIds) {
            if (!pendingEvents.containsKey(deliveryId)) {
                continue;
            }

            pendingEvents.remove(deliveryId);
        }

    }

    public void forEachMessage(Consumer<BaseMessage> consumer) {
        // Pending messages are visited before sending ones, each map in insertion order.
        dispatchEach(pendingMessages, consumer);
        dispatchEach(sendingMessages, consumer);
    }

    private void dispatchEach(Map<String, ? extends BaseMessage> map, Consumer<BaseMessage> consumer) {
        //遍历同步 Map 时需持有其锁
        Set set = map.entrySet();
        // The consumer runs while the map's lock is held, so adds and removes on that map from
        // other threads wait until the loop ends.
        synchronized (map) {
            for (Iterator i = set.iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                consumer.accept(((BaseMessage) entry.getValue()));
            }
        }
    }

    /**
     * A local callback type taking a single message.
     */
    public interface Consumer<T> {
        void accept(T message);
    }
}
