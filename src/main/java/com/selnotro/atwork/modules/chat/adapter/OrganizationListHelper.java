package com.selnotro.atwork.modules.chat.adapter;

import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.contact.tree.ContactFragment;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import java.util.List;

/**
 * Puts the recent sessions into the picker's home, where a tap picks one as the target
 * ({@link UserSelectActivity#selectOrganization}).
 */
public class OrganizationListHelper {

    public OrganizationListHelper(UserSelectActivity activity, List<ChatSession> sessions) {
        // Only ContactFragments attached right now get the sessions; with none, the constructor
        // does nothing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactFragment) {
                ((ContactFragment) fragment).showSessions(sessions);
            }
        }
    }
}
