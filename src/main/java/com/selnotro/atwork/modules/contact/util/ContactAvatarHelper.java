package com.selnotro.atwork.modules.contact.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;

/**
 * Shows a session's avatar and title.
 */
public class ContactAvatarHelper {

    /**
     * The avatar is set again only for another session.
     */
    public static void setAvatarAndTitle(ImageView avatarView, TextView titleView, ChatSession session, boolean changed) {
        titleView.setText(session.name);
        // A repeated bind of the same session keeps the current avatar. Discussions get the group
        // default, and every other type gets the personal default.
        if (changed) {
            avatarView.setImageResource(SessionType.Discussion == session.type ? R.mipmap.default_groupchat : R.mipmap.default_photo);
        }
    }
}
