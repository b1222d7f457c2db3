package com.selnotro.atwork.infrastructure.model.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Who a user is across domains: the id and the domain.
 */
public class UserHandleInfo {

    public String mUserId;

    public String mDomainId;

    public String mShowName;

    public String mAvatar;

    /**
     * Ids keep the handles' order. The domain is dropped, so the same id from two domains appears
     * twice.
     */
    public static List<String> toUserIdList(List<UserHandleInfo> handles) {
        List<String> ids = new ArrayList<>();
        for (UserHandleInfo handle : handles) {
            ids.add(handle.mUserId);
        }
        return ids;
    }
}
