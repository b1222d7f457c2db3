package com.melletix.k9.exchange;

/**
 * A part of a multipart body.
 */
public abstract class BodyPart implements Part {
}
