package com.selnotro.atwork.modules.contact.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.utils.StringUtil;

/**
 * Rules of the contact searches.
 */
public class ContactSearchHelper {

    /**
     * Whether a search in the org must apply its VPN rule: the org's VPN setting.
     *
     * @return null when there is no org to decide by
     */
    @Nullable
    public static Boolean needCheckVpn(Context context, SearchOption option, String orgCode) {
        // A null or empty code gives null, not false, so callers can tell "no organization" from
        // "VPN off". The option is not read.
        if (StringUtil.isEmpty(orgCode)) {
            return null;
        }
        return OrganizationSettingsManager.getInstance().isVpnEnabled(context, orgCode);
    }
}
