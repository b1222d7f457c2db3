package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row of the app list: a group's title (type 0) or the group's apps (type 1).
 */
public class AppGroupItem {

    public String title;

    /**
     * 0 for a group's title row, 1 for the row of its apps.
     */
    public int type;

    /**
     * The group's place in the list.
     */
    public int order;

    /**
     * Starts empty for title rows; the three-argument constructor puts the caller's own list here,
     * not a copy.
     */
    public List<App> apps = new ArrayList<>();

    public AppGroupItem(String title, List<App> apps, int type) {
        this.title = title;
        this.apps = apps;
        this.type = type;
    }

    public AppGroupItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    /**
     * Orders the apps by name, Chinese names by their pinyin. The sorted apps are a new list, so a
     * list being shown meanwhile is not changed under it.
     */
    public void sortApps() {
        List<App> sorted = new ArrayList<>(apps);
        // Pinyin strings are compared by char code, not by locale. Collections.sort is stable, so
        // apps with the same pinyin keep their order.
        Collections.sort(sorted, (lhs, rhs) -> PinyinUtils.getPinyin(lhs.mName).compareTo(PinyinUtils.getPinyin(rhs.mName)));
        // The field is swapped only once the sort is done.
        apps = sorted;
    }
}
