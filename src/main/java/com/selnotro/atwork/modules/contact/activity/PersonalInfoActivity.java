/*
 * Opens a user's profile. newIntent puts the user's id, domain id and name on the intent as three
 * extras, and the activity hosts a PersonalInfoFragment created with no arguments.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.tree.PersonalInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * A user's profile: a page per organization the user is an employee of.
 */
public class PersonalInfoActivity extends SingleFragmentActivity {

    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_DOMAIN_ID = "EXTRA_DOMAIN_ID";
    public static final String EXTRA_NAME = "EXTRA_NAME";

    /**
     * Only these three fields travel with the intent, not the User object, so whatever reads the
     * extras sees the values as they were when the intent was built.
     */
    public static Intent newIntent(Context context, User user) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        intent.putExtra(EXTRA_USER_ID, user.mUserId);
        intent.putExtra(EXTRA_DOMAIN_ID, user.mDomainId);
        intent.putExtra(EXTRA_NAME, user.mName);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new PersonalInfoFragment();
    }
}
