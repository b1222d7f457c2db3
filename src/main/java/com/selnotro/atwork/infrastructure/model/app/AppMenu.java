package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * An app's place in the app menus: its category and its order there.
 */
public class AppMenu {

    @SerializedName("app_id")
    public String mAppId;

    @SerializedName("category_id")
    public int mCategoryId;

    @SerializedName("sort_order")
    public int mSortOrder;

    /**
     * Set on a menu the user has not seen yet.
     */
    public transient boolean mIsNew;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppMenu)) {
            return false;
        }
        AppMenu menu = (AppMenu) o;
        // Menus are equal only when app, category and order all match; mIsNew plays no part.
        return mCategoryId == menu.mCategoryId && mSortOrder == menu.mSortOrder
                && (null == mAppId ? null == menu.mAppId : mAppId.equals(menu.mAppId));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal menus hash alike. For example, a null app id
        // with category 2 and order 3 gives 0 + 14 + 3 = 17.
        return (null == mAppId ? 0 : mAppId.hashCode()) * 31 + mCategoryId * 7 + mSortOrder;
    }
}
