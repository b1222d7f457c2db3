package com.selnotro.atwork.modules.contact.tree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.UserSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's home: the sources of contacts (each of the user's organizations, the discussions,
 * the friends) and, in send mode, the recent sessions. A tap opens the source in the picker, or
 * picks the session as the target. Its rows are sources, not people, so selection changes
 * leave it as it is.
 */
public class ContactFragment extends Fragment implements UserSelectListener {

    private List<Organization> organizations;

    private LinearLayout rows;

    /**
     * Empty until showSessions is called; never null.
     */
    private List<ChatSession> sessions = new ArrayList<>();

    /**
     * The user's organizations, read once.
     */
    public List<Organization> getOrganizations() {
        // Read once per fragment. Later changes to the user's organizations are not seen here.
        if (null == organizations) {
            organizations = DomainManager.getInstance().getOrganizations();
        }
        return organizations;
    }

    /**
     * Lists the recent sessions, each picked as the target on a tap.
     */
    public void showSessions(List<ChatSession> sessions) {
        // Kept even before the view exists. onCreateView binds it later.
        this.sessions = new ArrayList<>(sessions);
        if (null != rows) {
            bindRows();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        bindRows();
        return scroll;
    }

    /**
     * The sources in the contact screen's header rows; the sessions as plain rows.
     */
    private void bindRows() {
        // Clears earlier rows, so repeated binds don't duplicate them.
        rows.removeAllViews();
        // The host must be UserSelectActivity, and the arguments must carry "DATA_SELECTED_MODE".
        UserSelectActivity host = (UserSelectActivity) getActivity();
        UserSelectActivity.SelectMode mode = (UserSelectActivity.SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
        for (Organization organization : getOrganizations()) {
            addRow(ContactHeadView.createWithOrg(getContext(), mode, organization), v -> host.showContactTree(organization));
        }
        addRow(ContactHeadView.createWithResource(getContext(), R.mipmap.default_groupchat, getString(R.string.select_source_discussions)), v -> host.showDiscussionView());
        addRow(ContactHeadView.createWithResource(getContext(), R.mipmap.default_photo, getString(R.string.select_source_friends)), v -> host.showFriendsView());
        for (ChatSession session : sessions) {
            TextView row = new TextView(getContext());
            row.setText(session.name);
            // In pixels, not dp.
            row.setPadding(32, 24, 32, 24);
            addRow(row, v -> host.selectOrganization(session));
        }
    }

    private void addRow(View row, View.OnClickListener listener) {
        row.setOnClickListener(listener);
        rows.addView(row);
    }

    /**
     * Rows are sources, not people, so selection callbacks change nothing.
     */
    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
    }

    @Override
    public void onItemSelected(ShowListItem item) {
    }

    @Override
    public void onItemRemoved(ShowListItem item) {
    }
}
