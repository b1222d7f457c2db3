/*
 * Carries one message search hit for the result lists. It takes its title and domain from the
 * session and its info line from the matched text. It has no avatar and cannot be selected.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A message found by a search: the session it is in, its matched text and its delivery id.
 */
public class SearchMessageItem implements ShowListItem {

    public ChatSession chatSession;

    public String content;

    public String msgId;

    @Override
    public String getTitle() {
        // chatSession must be set before the item is shown, because both the title and the domain
        // id are read from it.
        return chatSession.name;
    }

    @Override
    public String getId() {
        return msgId;
    }

    @Override
    public String getDomainId() {
        return chatSession.domainId;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getInfo() {
        return content;
    }

    @Override
    public void select(boolean selected) {
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(content);
    }
}
