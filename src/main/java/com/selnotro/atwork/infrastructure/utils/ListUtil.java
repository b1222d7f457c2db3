/*
 * Works on lists of displayable items: their ids in list order, and a contact sort.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtil {

    public static List<String> toIdList(List<? extends ShowListItem> items) {
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * Latest read first, then the ones not read, by name.
     */
    public static void sortContacts(List<? extends ShowListItem> items) {
        Collections.sort(items, (a, b) -> {
            // Comparing b to a puts larger read times first; items that are not User get -1, so
            // they follow any user whose read time is 0 or more.
            int byTime = Long.compare(readTime(b), readTime(a));
            // String.valueOf turns a null title into "null", so the compare never meets null.
            return 0 != byTime ? byTime : String.valueOf(a.getTitle()).compareTo(String.valueOf(b.getTitle()));
        });
    }

    private static long readTime(ShowListItem item) {
        return item instanceof User ? ((User) item).readTime : -1;
    }
}
