/*
 * Fills a list row's title and avatar from either a chat session or a contact, choosing where the
 * avatar comes from by the kind of item.
 */
package com.selnotro.atwork.modules.contact.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.utils.AvatarHelper;

/**
 * Shows a session or a contact as a list row's avatar and title.
 */
public class ContactViewHelper {

    public static void bindSession(ImageView avatarView, TextView titleView, ChatSession session, boolean round) {
        titleView.setText(session.name);
        // Discussions get a group avatar keyed by the discussion id. Any other session type is
        // treated as a user, looked up by id and domain, and never grayed.
        if (SessionType.Discussion == session.type) {
            AvatarHelper.setDiscussionAvatar(avatarView, session.identifier, false, round);
        } else {
            AvatarHelper.setUserAvatarById(avatarView, session.identifier, session.domainId, false, round);
        }
    }

    public static void bindContact(ImageView avatarView, TextView titleView, ShowListItem contact, boolean grayOffline, boolean round) {
        titleView.setText(contact.getTitle());
        AvatarHelper.setUserAvatarById(avatarView, contact.getId(), contact.getDomainId(), grayOffline, round);
    }
}
