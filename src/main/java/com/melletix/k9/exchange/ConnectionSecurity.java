/*
 * Lists the connection security options; NONE is the only constant.
 */
package com.melletix.k9.exchange;

public enum ConnectionSecurity {
    NONE
}
