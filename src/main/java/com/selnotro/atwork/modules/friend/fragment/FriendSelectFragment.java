/*
 * Shows the user's friends in a list inside the user picker and keeps their ticks in step with the
 * host UserSelectActivity. On creation it reads the mode and action from the arguments, loads
 * friends from the repository and ticks those whose ids the host already holds. A tap either hands
 * the friend straight to the host in send mode, or toggles it and reports the change. The
 * UserSelectListener callbacks let the host push changes made elsewhere back into this list,
 * matched by id.
 */
package com.selnotro.atwork.modules.friend.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.foreverht.db.service.repository.RelationshipRepository;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.UserSelectListener;
import com.selnotro.atwork.utils.SelectTipUtil;

import java.util.List;

/**
 * The user's friends from the database. In select mode a tap toggles the friend in the picker's
 * selection; in send mode it picks the friend as the target.
 */
public class FriendSelectFragment extends Fragment implements UserSelectListener {

    private ContactListAdapter adapter;

    private UserSelectActivity.SelectMode selectMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        selectMode = (UserSelectActivity.SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
        UserSelectActivity.SelectAction action = (UserSelectActivity.SelectAction) getArguments().getSerializable("DATA_SELECT_ACTION");
        UserSelectActivity host = (UserSelectActivity) getActivity();
        ListView listView = new ListView(getContext());
        // Check boxes are wanted only in select mode. Single-select is taken from the host.
        adapter = new ContactListAdapter(getContext(), UserSelectActivity.SelectMode.SELECT == selectMode);
        adapter.setSingleSelect(host.isSingleSelect());
        List<? extends ShowListItem> friends = RelationshipRepository.getInstance().queryFriends();
        // Ticks are set by id before the rows are added, so the list opens already showing the
        // host's current picks.
        for (ShowListItem friend : friends) {
            friend.select(host.getSelectedIds().contains(friend.getId()));
        }
        adapter.addAll(friends);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ShowListItem item = adapter.getItem(position);
            // Send mode has no toggling: the tapped friend goes to the host as it is.
            if (UserSelectActivity.SelectMode.SEND_MESSAGES == selectMode) {
                host.selectItem(item);
                return;
            }
            // A new pick is refused, with a tip for this action, when the host can take no more,
            // or is in single-select and already holds one. Unticking is always allowed.
            if (!item.isSelect() && (!host.canSelectMore() || host.isSingleSelectAndFull())) {
                SelectTipUtil.showSelectTip(host, action);
                return;
            }
            // The item's own flag is flipped first, so the host receives it in its new state.
            item.select(!item.isSelect());
            host.updateSelectedItem(item);
        });
        return listView;
    }

    /**
     * Sets the flag on every row that has the changed item's id, since the object passed in need
     * not be the one in this list. Does nothing before onCreateView has built the adapter.
     */
    private void mark(ShowListItem changed, boolean selected) {
        if (null == adapter) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getId().equals(changed.getId())) {
                adapter.getItem(i).select(selected);
            }
        }
        // One redraw after the loop covers all matches.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            mark(item, true);
        }
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            mark(item, false);
        }
    }

    @Override
    public void onItemSelected(ShowListItem item) {
        mark(item, true);
    }

    @Override
    public void onItemRemoved(ShowListItem item) {
        mark(item, false);
    }
}
