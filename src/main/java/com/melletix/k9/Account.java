package com.melletix.k9;

import java.io.Serializable;

/**
 * A mail account: where its store is and what its special folders are called. It travels in
 * intents, so it is Serializable.
 */
public class Account implements Serializable {

    public static final String LOCAL_STORAGE_PROVIDER_ID = "InternalStorage";

    private final String mUuid;
    private String mStoreUri;
    /**
     * New accounts start at 1. The setter does not check the 0 to 4 range.
     */
    private int mSyncWindow = 1;

    /**
     * The constructor is package-private, so accounts are made by Preferences.newAccount with a
     * random uuid.
     */
    Account(String uuid) {
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getStoreUri() {
        return mStoreUri;
    }

    public void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    /**
     * How far back mail and calendar are synchronised: 0 to 4, from a few days to a few months.
     */
    public int getSyncWindow() {
        return mSyncWindow;
    }

    public void setSyncWindow(int syncWindow) {
        mSyncWindow = syncWindow;
    }

    /**
     * The folder names are fixed strings, the same for every account.
     */
    public String getInboxFolderName() {
        return "Inbox";
    }

    public String getDraftsFolderName() {
        return "Drafts";
    }

    public String getOutboxFolderName() {
        return "Outbox";
    }

    public String getSentFolderName() {
        return "Sent Items";
    }

    public String getTrashFolderName() {
        return "Deleted Items";
    }

    public String getSpamFolderName() {
        return "Junk E-Mail";
    }

    public String getLocalStorageProviderId() {
        return LOCAL_STORAGE_PROVIDER_ID;
    }
}
