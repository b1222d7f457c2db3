/*
 * Checked exception for mail failures, with an optional cause kept for the chained stack trace.
 */
package com.melletix.k9.exchange;

public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
