/*
 * Defines the common base of a mail message: a uid that names it within its folder, a set of flags
 * kept on this object, and abstract accessors for header values, recipients, size, attachments and
 * deletion that subclasses fill in. Flags changed through setFlag only touch the local set here,
 * because the base setFlag just calls setFlagInternal.
 */
package com.melletix.k9.exchange;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A mail message in a folder, known by its uid there.
 */
public abstract class Message implements Part {

    /**
     * Selects which recipient list getRecipients and setRecipients read or replace.
     */
    public enum RecipientType {
        TO,
        CC,
        BCC
    }

    protected String uid;

    protected Folder folder;

    /**
     * An EnumSet starts empty, so a new message has no flags set; adding the same flag twice still
     * leaves one entry, and removing an absent flag does nothing.
     */
    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    /**
     * Sets the flag on this copy only.
     */
    public void setFlagInternal(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    /**
     * The base version only updates the local flag set and never throws.
     */
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        setFlagInternal(flag, set);
    }

    public abstract String getSubject();

    public abstract void setSubject(String subject);

    public abstract Date getSentDate();

    public abstract void setSentDate(Date sentDate);

    public abstract Address[] getFrom();

    public abstract void setFrom(Address from);

    public abstract void setReplyTo(Address[] replyTo);

    /**
     * MimeMessage returns an empty array, not null, when the matching header is absent.
     */
    public abstract Address[] getRecipients(RecipientType type);

    public abstract void setRecipients(RecipientType type, Address[] addresses);

    public abstract String getMessageId();

    public abstract String[] getHeader(String name);

    public abstract void setHeader(String name, String value);

    public abstract int getSize();

    public abstract boolean hasAttachments();

    public abstract void delete(String trashFolderName) throws MessagingException;
}
