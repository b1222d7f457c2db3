/*
 * Shows the signed-in user's discussions as a plain list and passes the tapped one to the hosting
 * select activity. onCreateView builds the list and its adapter, then starts a loader, and
 * onLoadFinished fills the adapter with the loaded discussions.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.loader.DiscussionLoader;

import java.util.List;

/**
 * The user's discussions from the database; a tap picks one as the target.
 */
public class DiscussionSelectFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Discussion>> {

    /**
     * Created in onCreateView before the loader starts, so onLoadFinished always has an adapter to
     * fill.
     */
    private ContactListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ContactListAdapter(getContext(), false);
        listView.setAdapter(adapter);
        // The host must be a UserSelectActivity or the cast fails. The item can be cast to
        // Discussion because the adapter is filled only from the loader's result.
        listView.setOnItemClickListener((parent, view, position, id) ->
                ((UserSelectActivity) getActivity()).selectDiscussion((Discussion) adapter.getItem(position)));
        // forceLoad starts a fresh load each time the view is built, even when initLoader returns
        // an existing loader.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        return listView;
    }

    @Override
    public Loader<List<Discussion>> onCreateLoader(int id, @Nullable Bundle args) {
        return new DiscussionLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<List<Discussion>> loader, List<Discussion> discussions) {
        // Clearing first keeps a second delivery from listing the same discussions twice.
        adapter.clear();
        adapter.addAll(discussions);
    }

    @Override
    public void onLoaderReset(Loader<List<Discussion>> loader) {
    }
}
