/*
 * Anything that has a mail body, such as a message or a part of a multipart body.
 */
package com.melletix.k9.exchange;

public interface Part {

    Body getBody();
}
