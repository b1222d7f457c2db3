package com.selnotro.atwork.support;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.selnotro.atwork.infrastructure.permissions.PermissionsHelper;
import com.selnotro.common.event.BaseEvent;

/**
 * Base of the home's tab pages: a page with its tab's id ({@link #KEY_TAB_ID} in the arguments),
 * its own fake status bar, and events.
 */
public class BaseFragment2 extends BaseFragment {

    public static final String KEY_TAB_ID = "KEY_TAB_ID";

    /**
     * The id of the tab that shows this page.
     */
    protected String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page created without arguments keeps mId null.
        if (null != getArguments()) {
            mId = getArguments().getString(KEY_TAB_ID);
        }
    }

    /**
     * @return the view standing in for the status bar at the page's top, or null
     */
    protected View getFakeStatusBar() {
        return null;
    }

    public String getStrings(int resId) {
        return getString(resId);
    }

    /**
     * An event the page is told about; subclasses bring their views up to date.
     */
    public void onEvent(BaseEvent event) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionsHelper after the framework's own handling, so
        // requests made through that helper get their answer.
        PermissionsHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
