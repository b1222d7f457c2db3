package com.selnotro.atwork.modules.main.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.foreverht.db.service.repository.OrganizationRepository;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.app.refresh.AppRefreshHelper;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;

import java.util.List;

/**
 * The org switch of the pages: shown only to a user of more than one org.
 */
public class ViewVisibility {

    /**
     * A null view is skipped, so a page without the switch may pass null.
     */
    public static void showOrgSwitch(ImageView orgSwitch) {
        if (null != orgSwitch) {
            // With one org or none the switch is hidden, since there is nothing to switch to.
            orgSwitch.setVisibility(1 < DomainManager.getInstance().getOrgCodes().size() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lists the user's orgs, the current one checked; the one picked becomes the current org, whose
     * apps the pages then show.
     */
    public static void openOrgSwitcher(Activity activity, Fragment fragment) {
        List<String> orgCodes = DomainManager.getInstance().getOrgCodes();
        String[] names = new String[orgCodes.size()];
        for (int i = 0; i < names.length; i++) {
            // An org not found in the repository is listed by its code instead of its name.
            Organization org = OrganizationRepository.getInstance().queryOrganization(orgCodes.get(i));
            names[i] = null == org ? orgCodes.get(i) : org.mName;
        }
        // -1 when the current org is not among the codes; the dialog then opens with no item
        // checked.
        int current = orgCodes.indexOf(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(activity));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.switch_org)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    dialog.dismiss();
                    // The behaviour log closes the visit of the org still current.
                    BehaviorLogManager.getInstance().onWorkplusChanged(orgCodes.get(which));
                    // Picking the org that is already current still runs every step below.
                    OrganizationSettingsHelper.getInstance().setCurrentOrgCode(activity, orgCodes.get(which));
                    // Runs only after the new org is stored, so the apps synced are those of the
                    // picked org.
                    AppRefreshHelper.syncApps();
                })
                .show();
    }
}
