/*
 * Loads the discussions returned by DiscussionDbService.queryAllDiscussions. loadInBackground runs
 * the query on the loader's worker thread, while a direct call to loadDiscussions runs it on the
 * caller's thread. It extends the support-library AsyncTaskLoader.
 */
package com.selnotro.atwork.modules.group.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.foreverht.db.service.repository.DiscussionDbService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

public class DiscussionLoader extends AsyncTaskLoader<List<Discussion>> {

    public DiscussionLoader(Context context) {
        super(context);
    }


    @Override
    public List<Discussion> loadInBackground() {
        return loadDiscussions();
    }

    public List<Discussion> loadDiscussions() {
        return DiscussionDbService.getInstance().queryAllDiscussions();
    }
}
