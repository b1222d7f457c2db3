/*
 * Holds chat messages and bings that are waiting for a read-receipt ack, keyed by id, in one
 * process-wide instance. cacheMessages and cacheBing store them. When an AckPost arrives,
 * handleChatAck or handleBingAck looks up each of its ack ids, marks the cached items
 * AbsolutelyRead, pushes the change to the search managers and drops the entry. Both maps are
 * plain LinkedHashMaps with no locking of their own.
 */
package com.selnotro.atwork.modules.chat.session;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPost;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存已读回执
 */
public class AckReadCache {

    private static AckReadCache instance = new AckReadCache();
    private Map<String, List<ChatPostMessage>> chatAckMessages = new LinkedHashMap<>();
    private Map<String, BingInfo> bingAckMessages = new LinkedHashMap<>();


    private AckReadCache() {
    }

    public static AckReadCache getInstance() {
        return instance;
    }

    public void cacheMessages(String deliveryId, List<ChatPostMessage> messages) {
        // The list is copied, so later changes to the caller's list do not reach the cache;
        // caching under an existing deliveryId replaces the earlier list.
        List<ChatPostMessage> cacheMessages = new ArrayList<>();
        cacheMessages.addAll(messages);
        chatAckMessages.put(deliveryId, cacheMessages);
    }

    /**
     * Keeps the bing until the ack of its read receipt arrives under this id.
     */
    public void cacheBing(String id, BingInfo bingInfo) {
        bingAckMessages.put(id, bingInfo);
    }

    public void handleChatAck(AckPost ackPost) {

        for (String ackId : ackPost.ackIds) {
            List<ChatPostMessage> messages = chatAckMessages.get(ackId);

            if (CollectionUtil.isEmpty(messages)) {
                continue;
            }

            for (ChatPostMessage message : messages) {
                message.read = ReadState.AbsolutelyRead;

                // Messages addressed to a Bing are updated through BingSearchManager, all others
                // through ChatSearchManager.
                if (MessageType.Bing == message.mToType) {
                    BingSearchManager.getInstance().updateMessage(AtworkApplication.appContext, message);
                } else {
                    ChatSearchManager.getInstance().updateMessage(AtworkApplication.appContext, message);
                }
            }

            // Reached only for ids holding a non-empty list; an id mapped to an empty list is
            // skipped by the continue and stays in the map.
            chatAckMessages.remove(ackId);
        }

    }

    public void handleBingAck(AckPost ackPost) {
        for (String ackId : ackPost.ackIds) {
            BingInfo bingInfo = bingAckMessages.get(ackId);

            if (null != bingInfo) {
                bingInfo.mReadState = ReadState.AbsolutelyRead;
                BingSearchManager.getInstance().updateBingRead(bingInfo.mBingId);
            }

            // Removal also runs when no bing was cached under the id, which leaves the map
            // unchanged.
            bingAckMessages.remove(ackId);
        }
    }
}
