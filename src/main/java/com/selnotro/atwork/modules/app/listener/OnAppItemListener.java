package com.selnotro.atwork.modules.app.listener;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.modules.app.model.AppGroupItem;

import java.util.Map;

/**
 * What the app list asks of its page.
 */
public interface OnAppItemListener {

    /**
     * Edit mode is the page's to set; the list only asks for it, with true to enter and false to
     * leave.
     */
    void setEditMode(boolean editMode);

    /**
     * @param group the group the app is listed in, or null to find it by the app's group name
     */
    void removeApp(AppGroupItem group, App app);

    /**
     * The native apps listed, by package name.
     */
    Map<String, NativeApp> getNativeApps();

    /**
     * Only taps on local apps come here, already typed as LocalApp.
     */
    void onLocalAppClick(LocalApp app);
}
