package com.selnotro.atwork.manager.search;

import com.foreverht.db.service.repository.DiscussionDbService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the stored discussions by name.
 */
public class DiscussionSearchManager {

    private static final DiscussionSearchManager sInstance = new DiscussionSearchManager();

    public static DiscussionSearchManager getInstance() {
        return sInstance;
    }

    /**
     * The callback gets the search id back with the discussions whose name holds the keyword,
     * whatever its case.
     */
    public void search(String searchId, String keyword, SearchCallback callback) {
        // Root locale, so the case folding does not depend on the device language.
        String key = keyword.toLowerCase(Locale.ROOT);
        List<Discussion> found = new ArrayList<>();
        for (Discussion discussion : DiscussionDbService.getInstance().queryAllDiscussions()) {
            // Unnamed discussions never match; an empty keyword matches every named one.
            if (null != discussion.mName && discussion.mName.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(discussion);
            }
        }
        // The callback runs on the calling thread, once the whole list is searched; the search id
        // tells answers apart.
        callback.onResult(searchId, found);
    }

    public interface SearchCallback {
        void onResult(String searchId, List<Discussion> discussions);
    }
}
