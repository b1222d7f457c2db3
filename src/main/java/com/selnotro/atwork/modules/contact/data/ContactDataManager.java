package com.selnotro.atwork.modules.contact.data;

import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's saved contacts in this run, by user id.
 */
public class ContactDataManager {

    /**
     * The same map is shared and returned, safe to use across threads. Callers change it directly.
     */
    private static final Map<String, User> sContactMap = new ConcurrentHashMap<>();

    public static Map<String, User> getContactMap() {
        return sContactMap;
    }
}
