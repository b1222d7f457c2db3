package com.selnotro.atwork.manager.search;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's online user search: a page of the users whose name holds the keyword.
 */
public class UserSearchManager {

    private static final UserSearchManager sInstance = new UserSearchManager();

    public static UserSearchManager getInstance() {
        return sInstance;
    }

    /**
     * The callback gets the search id back with the users found; none when the search fails.
     */
    public void search(String searchId, String keyword, int page, SearchCallback callback) {
        JsonObject body = new JsonObject();
        // E.g. keyword "li", page 1 sends {"query":"li","page":1}.
        body.addProperty("query", keyword);
        body.addProperty("page", page);
        // Asynchronous: the method returns before the callback runs.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getSearchUsersUrl(), body.toString(),
                SearchUsersResponseJson.class, result -> {
                    // A failed request and a missing result both give an empty list, never null.
                    List<User> users = result.isRequestSuccess() ? ((SearchUsersResponseJson) result.resultResponse).result : null;
                    callback.onResult(searchId, null == users ? new ArrayList<>() : users);
                });
    }

    public interface SearchCallback {
        void onResult(String searchId, List<User> users);
    }

    public static class SearchUsersResponseJson extends BasicResponseJSON {

        /**
         * The users sit under the response's "result" key.
         */
        @SerializedName("result")
        public List<User> result;
    }
}
