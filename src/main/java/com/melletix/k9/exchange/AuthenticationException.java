package com.melletix.k9.exchange;

/**
 * The server refused the account's credentials.
 */
public class AuthenticationException extends MessagingException {

    /**
     * Callers that catch MessagingException also catch this.
     */
    public AuthenticationException(String message) {
        super(message);
    }
}
