/*
 * Copies each item's id, domain, title and avatar into a new handle, keeping list order and giving
 * one handle per item.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import java.util.ArrayList;
import java.util.List;

public class UserHandleUtils {

    /**
     * An empty list gives an empty result; items must not be null.
     */
    public static List<UserHandleInfo> toUserHandleInfoList(List<? extends ShowListItem> items) {
        List<UserHandleInfo> handles = new ArrayList<>();
        for (ShowListItem item : items) {
            UserHandleInfo handle = new UserHandleInfo();
            handle.mUserId = item.getId();
            handle.mDomainId = item.getDomainId();
            handle.mShowName = item.getTitle();
            handle.mAvatar = item.getAvatar();
            handles.add(handle);
        }
        return handles;
    }
}
