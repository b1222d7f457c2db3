/*
 * Feeds a grid of chat members that starts with action cells, their number taken from the
 * MemberMode. Positions below mMode.actionCount are action cells, add first and then remove; the
 * rest map to mMembers, shifted back by that count. Collapsed, the grid stops at 9 cells;
 * expanded, it shows them all. setData, setMode, expand, collapse and enterRemoveMode change this
 * state and then redraw, and getView passes the remove-mode flag to every member cell.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.modules.contact.component.ChatInfoContactItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat info's member grid: the mode's action cells (add, remove) then the members; collapsed,
 * it shows 9 cells in all.
 */
public class ChatMemberAdapter extends BaseAdapter {

    /**
     * Counts the action cells too: with two actions, at most 7 members show while collapsed.
     */
    private static final int COLLAPSED_CELLS = 9;

    private final Activity mActivity;
    private final ChatInfoFragment.ChatInfoActionListener mListener;
    private final LoadingDialog mLoadingDialog;

    private MemberMode mMode;
    private List<ShowListItem> mMembers = new ArrayList<>();
    private boolean mExpanded = false;
    private boolean mRemoveMode = false;

    public ChatMemberAdapter(Activity activity, MemberMode mode, ChatInfoFragment.ChatInfoActionListener listener, LoadingDialog loadingDialog) {
        mActivity = activity;
        mMode = mode;
        mListener = listener;
        mLoadingDialog = loadingDialog;
    }

    public void setData(MemberMode mode, List<? extends ShowListItem> members) {
        mMode = mode;
        // Copied, so later changes to the caller's list reach the grid only through another
        // setData call.
        mMembers = new ArrayList<>(members);
        notifyDataSetChanged();
    }

    public void setMode(MemberMode mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    /** The online states may have changed: redraw. */
    public void refreshStatus() {
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        // Example: CanAddAndRemove with 8 members gives 10 cells, more than 9, so true; with 7
        // members it gives 9 cells, so false.
        return mMode.actionCount + mMembers.size() > COLLAPSED_CELLS;
    }

    public void expand() {
        mExpanded = true;
        notifyDataSetChanged();
    }

    public void collapse() {
        mExpanded = false;
        // Collapsing also ends remove mode.
        mRemoveMode = false;
        notifyDataSetChanged();
    }

    public void enterRemoveMode() {
        // Toggles the flag, so a second call leaves remove mode again.
        mRemoveMode = !mRemoveMode;
        notifyDataSetChanged();
    }

    public boolean isRemoveMode() {
        return mRemoveMode;
    }

    @Override
    public int getCount() {
        int count = mMode.actionCount + mMembers.size();
        // Example: 2 actions and 10 members give 12 cells; collapsed shows 9, expanded shows 12.
        return mExpanded ? count : Math.min(count, COLLAPSED_CELLS);
    }

    @Override
    public Object getItem(int position) {
        // Action cells have no item, so callers get null for those positions.
        return position < mMode.actionCount ? null : mMembers.get(position - mMode.actionCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching getItemViewType, so a recycled convertView is always of the kind the
        // casts in getView expect.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mMode.actionCount ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < mMode.actionCount) {
            TextView cell = null == convertView ? (TextView) LayoutInflater.from(mActivity).inflate(R.layout.item_chat_info_action, parent, false) : (TextView) convertView;
            // Position 0 is add; any other action position is remove, and that position exists
            // only when actionCount is 2.
            cell.setText(0 == position ? R.string.chat_info_add_member : R.string.chat_info_remove_member);
            return cell;
        }
        // Member cells are built in code when there is no view to reuse, and a recycled one is
        // fully rebound below.
        ChatInfoContactItemView view = null == convertView ? new ChatInfoContactItemView(mActivity) : (ChatInfoContactItemView) convertView;
        view.setAddOrRemoveListener(mListener);
        view.setProgressDialogHelper(mLoadingDialog);
        view.setData((ShowListItem) getItem(position), mRemoveMode);
        return view;
    }
}
