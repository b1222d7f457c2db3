package com.selnotro.atwork.modules.file.listener;

import android.support.v4.app.Fragment;

/**
 * A host that shows one page at a time and can move on to another.
 */
public interface FragmentSwitcher {

    /**
     * The tag goes with the fragment shown.
     */
    void switchFragment(Fragment fragment, String tag);
}
