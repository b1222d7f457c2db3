/*
 * Base of screens that show one page. A subclass supplies the page through createFragment and
 * inherits the host layout and the back handling.
 */
package com.selnotro.atwork.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;

/**
 * Hosts one page. The intent's extras become the page's arguments, and back presses go to the
 * page, which decides whether to leave.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // On recreation the fragment manager has already restored the page, so a new page is made
        // only on the first creation. Without this check, a rotated screen would stack a second
        // page.
        if (null == getSupportFragmentManager().findFragmentById(R.id.fragment_container)) {
            Fragment fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // For a BaseFragment page the press stops with the page, which does any leaving itself.
        // Other pages get the default back.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
