package com.selnotro.atwork.modules.main.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.foreverht.db.service.repository.OrganizationRepository;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.List;

/**
 * The org switch of the pages: shown only to a user of more than one org.
 */
public class ViewVisibility {

    public static void showOrgSwitch(ImageView orgSwitch) {
        if (null != orgSwitch) {
            orgSwitch.setVisibility(1 < DomainManager.getInstance().getOrgCodes().size() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lists the user's orgs, the current (first) one checked.
     */
    public static void openOrgSwitcher(Activity activity, Fragment fragment) {
        List<String> orgCodes = DomainManager.getInstance().getOrgCodes();
        String[] names = new String[orgCodes.size()];
        for (int i = 0; i < names.length; i++) {
            Organization org = OrganizationRepository.getInstance().queryOrganization(orgCodes.get(i));
            names[i] = null == org ? orgCodes.get(i) : org.mName;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.switch_org)
                .setSingleChoiceItems(names, 0, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
