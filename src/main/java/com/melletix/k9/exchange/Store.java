/*
 * Abstract base for an account's remote mail store. A static factory picks the implementation from
 * the account's store URI. Subclasses supply folder lookup, namespace listing, sending and a
 * settings check, and each store keeps the account it was built with.
 */
package com.melletix.k9.exchange;

import com.melletix.k9.Account;
import com.melletix.k9.exchange.ews.ExchangeEwsStore;

import java.util.List;

/**
 * An account's mail on its server.
 */
public abstract class Store {

    protected Account mAccount;

    protected Store(Account account) {
        mAccount = account;
    }

    /**
     * The store for the account's store URI, chosen by the URI's scheme.
     */
    public static Store getRemoteInstance(Account account) throws MessagingException {
        String uri = account.getStoreUri();
        // A null URI, or any URI not starting with exchangeEws, falls through to the exception.
        // Because this is a prefix test, a longer scheme with that start is also accepted.
        if (uri != null && uri.startsWith("exchangeEws")) {
            return new ExchangeEwsStore(account);
        }
        throw new MessagingException("Unable to locate an applicable Store for " + uri);
    }

    public Account getAccount() {
        return mAccount;
    }

    public abstract Folder getFolder(String name);

    public abstract List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException;

    public abstract void sendMessages(Message[] messages) throws MessagingException;

    public abstract void checkSettings() throws MessagingException;
}
