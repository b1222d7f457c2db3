package com.melletix.k9.controller;

import com.melletix.k9.exchange.Message;

/**
 * Progress of a message download, one message at a time.
 */
public interface MessageRetrievalListener {

    /**
     * number counts the messages of this download, out of ofTotal.
     */
    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(Message message, int number, int ofTotal);
}
