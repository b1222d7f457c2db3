/*
 * Declares the operations a mail folder offers, all abstract, for store-specific subclasses to
 * implement. A folder is tied to one Account given at construction. The methods cover existence,
 * creation and opening; counts; listing and fetching messages and parts; setting flags; moving,
 * appending and deleting. Every method that can reach the store declares MessagingException. Only
 * close, getMode and getName declare no exception.
 */
package com.melletix.k9.exchange;

import com.melletix.k9.Account;
import com.melletix.k9.controller.MessageRetrievalListener;

import java.util.Date;
import java.util.Map;

/**
 * A folder of a store, and the messages in it.
 */
public abstract class Folder {

    /**
     * Passed to create; open and getMode use an int instead.
     */
    public enum OpenMode {
        READ_WRITE,
        READ_ONLY
    }

    /**
     * Fixed at construction and readable by subclasses.
     */
    protected final Account mAccount;

    protected Folder(Account account) {
        mAccount = account;
    }

    public abstract boolean exists() throws MessagingException;

    public abstract boolean create(OpenMode mode) throws MessagingException;

    public abstract void open(int mode) throws MessagingException;

    public abstract void close();

    public abstract int getMode();

    public abstract String getName();

    /**
     * Both take messages as an array and return a map of strings.
     */
    public abstract Map<String, String> moveMessages(Message[] messages, Folder folder) throws MessagingException;

    public abstract Map<String, String> appendMessages(Message[] messages) throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    public abstract int getUnreadMessageCount() throws MessagingException;

    public abstract int getFlaggedMessageCount() throws MessagingException;

    public abstract int getMessageIndex(String uid) throws MessagingException;

    public abstract Message getMessage(String uid) throws MessagingException;

    /**
     * Three listing forms (a range with an earliest date, all messages, or given uids); each takes
     * a MessageRetrievalListener, whose callbacks carry a message's number and the total.
     */
    public abstract Message[] getMessages(int start, int end, Date earliestDate, MessageRetrievalListener listener) throws MessagingException;

    public abstract Message[] getMessages(MessageRetrievalListener listener) throws MessagingException;

    public abstract Message[] getMessages(String[] uids, MessageRetrievalListener listener) throws MessagingException;

    public abstract void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener) throws MessagingException;

    public abstract void fetchPart(Message message, Part part, MessageRetrievalListener listener) throws MessagingException;

    /**
     * One form sets flags on given messages and the other has no message argument; value true sets
     * the flags and false clears them.
     */
    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException;

    public abstract void setFlags(Flag[] flags, boolean value) throws MessagingException;

    /**
     * One form takes messages and a trash folder name, the other a recurse flag with no messages.
     */
    public abstract void delete(Message[] messages, String trashFolderName) throws MessagingException;

    public abstract void delete(boolean recurse) throws MessagingException;

    public abstract String getUidFromMessageId(Message message) throws MessagingException;
}
