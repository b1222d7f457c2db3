/*
 * Lists the message flags: seen, deleted and draft.
 */
package com.melletix.k9.exchange;

public enum Flag {
    SEEN,
    DELETED,
    DRAFT
}
