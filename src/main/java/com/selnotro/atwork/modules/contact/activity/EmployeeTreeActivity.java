package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.tree.OrganizationTreeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * An organization's tree to browse, with its search, its "more" menu and the copy of colleagues
 * to the phone's contacts. The intent carries the organization as {@link #EXTRA_ORGANIZATION}.
 */
public class EmployeeTreeActivity extends SingleFragmentActivity {

    /**
     * The key newIntent stores the organization under. Readers must use the same key.
     */
    public static final String EXTRA_ORGANIZATION = "EXTRA_ORGANIZATION";

    public static Intent newIntent(Context context, Organization organization) {
        return new Intent(context, EmployeeTreeActivity.class).putExtra(EXTRA_ORGANIZATION, organization);
    }

    @Override
    protected Fragment createFragment() {
        // A new fragment each time, with no arguments of its own.
        return new OrganizationTreeFragment();
    }
}
