package com.selnotro.atwork.modules.dropbox.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the drive's pages.
 */
public abstract class DropboxBaseActivity extends FragmentActivity {

    /**
     * What the drive is opened for: Send picks drive items to send.
     */
    public enum DropboxAction {
        /**
         * This is the only action. A page opened to save a chat file gets a null action.
         */
        Send
    }
}
