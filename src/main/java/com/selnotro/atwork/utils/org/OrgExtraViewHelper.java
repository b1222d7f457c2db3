/*
 * Looks up the organization's display name and, when it is set, adds one plain TextView showing
 * it, formatted through org_display_name, to the end of the container; a null or empty name adds
 * nothing.
 */
package com.selnotro.atwork.utils.org;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;

/**
 * The rows an organization adds below its members' profiles: its display name.
 */
public class OrgExtraViewHelper {

    public static void addExtraViews(Context context, LinearLayout container, String orgCode) {
        String displayName = OrganizationSettingsManager.getInstance().getDisplayName(orgCode);
        if (null == displayName || displayName.isEmpty()) {
            return;
        }
        // Each call adds another row, so calling it twice on one container shows the name twice.
        TextView view = new TextView(context);
        view.setText(context.getString(R.string.org_display_name, displayName));
        container.addView(view);
    }
}
