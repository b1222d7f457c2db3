package com.selnotro.atwork.infrastructure.model;

import android.os.Parcelable;

/**
 * An entry of the app's contact lists (search results, selection lists). Its members come with
 * the list screens.
 */
public interface ShowListItem extends Parcelable {

    String getTitle();

    String getId();

    String getDomainId();

    String getAvatar();

    void select(boolean selected);

    boolean isSelect();

    /**
     * The participant title falls back to the title. Status, info and pinyin are null unless an
     * item overrides them.
     */
    default String getParticipantTitle() {
        return getTitle();
    }

    default String getStatus() {
        return null;
    }

    default String getInfo() {
        return null;
    }

    default String getTitlePinyin() {
        return null;
    }
}
