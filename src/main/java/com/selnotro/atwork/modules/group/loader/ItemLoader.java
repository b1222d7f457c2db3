/*
 * Loads the chat sessions returned by SessionDbService.queryAllSessions, on the worker thread when
 * run as a loader or on the caller's thread when loadItems is called directly. Unlike
 * DiscussionLoader, it extends the framework AsyncTaskLoader rather than the support-library one.
 */
package com.selnotro.atwork.modules.group.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.foreverht.db.service.repository.SessionDbService;
import com.selnotro.atwork.infrastructure.model.ChatSession;

import java.util.List;

public class ItemLoader extends AsyncTaskLoader<List<ChatSession>> {

    public ItemLoader(Context context) {
        super(context);

    }

    @Override
    public List<ChatSession> loadInBackground() {
        return loadItems();
    }

    public List<ChatSession> loadItems() {
        return SessionDbService.getInstance().queryAllSessions();
    }



}
