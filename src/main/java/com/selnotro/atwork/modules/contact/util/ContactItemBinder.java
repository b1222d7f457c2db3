package com.selnotro.atwork.modules.contact.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * Shows a contact's avatar and name in a row.
 */
public class ContactItemBinder {

    /**
     * @param grayOffline unused here: online states are not shown in these rows
     * @param showName whether the name goes into the title
     */
    public static void bindAvatarAndName(ImageView avatarView, TextView nameView, ShowListItem item, boolean grayOffline, boolean showName) {
        ImageLoader.displayImage(item.getAvatar(), avatarView, ImageLoader.getDefaultOptions());
        // With showName false the view keeps whatever text it had, such as a reused row's earlier
        // name. The avatar is always loaded.
        if (showName) {
            nameView.setText(item.getTitle());
        }
    }
}
