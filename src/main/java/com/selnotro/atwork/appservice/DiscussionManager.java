package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.db.service.repository.DiscussionDbService;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.ArrayList;
import java.util.List;

/**
 * Discussions (group chats): created on the server, kept in the app database.
 */
public class DiscussionManager {

    private static final DiscussionManager sInstance = new DiscussionManager();

    public static DiscussionManager getInstance() {
        return sInstance;
    }

    /**
     * Creates a discussion with the items as members, named after the first of them unless
     * {@code nameAfterMembers} is false (then the server names it); the new discussion is stored.
     */
    public void createDiscussion(Context context, List<ShowListItem> items, boolean nameAfterMembers, DiscussionApi.CreateCallback callback) {
        List<String> ids = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        for (ShowListItem item : items) {
            ids.add(item.getId());
            // Titles stop being added once the name reaches 30 characters, and the last one added
            // can pass that. Two titles of 20 characters give 41, and no third title follows.
            if (nameAfterMembers && name.length() < 30) {
                // A comma goes between titles, but none goes before the first.
                name.append(name.length() == 0 ? "" : ",").append(item.getTitle());
            }
        }
        // An empty name, from no items, from empty titles or from nameAfterMembers being false, is
        // sent as null.
        DiscussionApi.createDiscussion(name.length() == 0 ? null : name.toString(), ids, new DiscussionApi.CreateCallback() {
            @Override
            public void onSuccess(Discussion discussion) {
                // Stored before the caller hears of it.
                DiscussionDbService.getInstance().saveDiscussion(discussion);
                callback.onSuccess(discussion);
            }

            @Override
            public void onFailure(int code, String error) {
                // The server's code and message are passed on unchanged.
                callback.onFailure(code, error);
            }
        });
    }
}
