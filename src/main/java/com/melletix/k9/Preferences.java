/*
 * Holds the device's mail accounts in memory, keyed by uuid. It is a lazily created process
 * singleton, and the Context is accepted but not read. Accounts live only as long as the process.
 */
package com.melletix.k9;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The mail accounts of this device, by uuid.
 */
public class Preferences {

    private static Preferences sPreferences;

    /**
     * LinkedHashMap keeps accounts in the order they were created.
     */
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized Preferences getPreferences(Context context) {
        if (sPreferences == null) {
            sPreferences = new Preferences();
        }
        return sPreferences;
    }

    public synchronized Account newAccount() {
        // A random UUID string as key makes a clash between accounts practically impossible.
        Account account = new Account(UUID.randomUUID().toString());
        mAccounts.put(account.getUuid(), account);
        return account;
    }

    /**
     * Returns null for an unknown uuid.
     */
    public synchronized Account getAccount(String uuid) {
        return mAccounts.get(uuid);
    }
}
