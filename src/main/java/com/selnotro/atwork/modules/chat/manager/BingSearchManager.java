/*
 * Reads and writes bings through the BING message repository and BingRepository, and asks
 * BingService for receipts. Every message update goes through updateMessages. search runs
 * synchronously on the calling thread: it turns each matching message into a SearchBingItem and
 * then calls back once.
 */
package com.selnotro.atwork.modules.chat.manager;

import android.content.Context;

import com.foreverht.db.service.repository.BingRepository;
import com.foreverht.db.service.repository.MessageRepository;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.newmessage.ReadReceipt;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.modules.bing.service.BingService;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bings and their replies in the app database, which the bing search reads.
 */
public class BingSearchManager {

    private static final BingSearchManager sInstance = new BingSearchManager();

    public static BingSearchManager getInstance() {
        return sInstance;
    }

    /**
     * The message is saved as a one-element list through updateMessages.
     */
    public void updateMessage(Context context, ChatPostMessage message) {
        updateMessages(Collections.singletonList(message));
    }

    public void updateMessages(List<ChatPostMessage> messages) {
        MessageRepository.BING.saveMessages(messages);
    }

    public void updateBingRead(String bingId) {
        // Marks the bing fully read, in the AbsolutelyRead state, in the local store.
        BingRepository.getInstance().updateReadState(bingId, ReadState.AbsolutelyRead);
    }

    /**
     * The callback gets the search id back with the bings whose stored messages hold the keyword,
     * one item per message.
     */
    public void search(Context context, String searchId, String keyword, BingSearchCallback callback) {
        List<ShowListItem> items = new ArrayList<>();
        for (ChatPostMessage message : MessageRepository.BING.searchMessages(null, keyword)) {
            SearchBingItem item = new SearchBingItem();
            // The message's recipient id stands as the bing id. Its sender, search content and
            // delivery time fill the rest of the item.
            item.mBingId = message.to;
            item.mFromUserId = message.from;
            item.mContent = message.getSearchContent();
            item.mTime = message.deliveryTime;
            items.add(item);
        }
        // The callback runs once, on this thread, even with an empty list. The search id lets the
        // caller match the result to its query.
        callback.onSuccess(searchId, items);
    }

    public interface BingSearchCallback {
        void onSuccess(String searchId, List<ShowListItem> items);
    }

    /**
     * The bing's receipts: who confirmed it, and when.
     */
    public void queryReadReceipts(String bingId, DataCallback<List<ReadReceipt>> callback) {
        // The lookup is left to BingService, which answers through the callback.
        BingService.getInstance().queryReadReceipts(bingId, callback);
    }
}
