/*
 * Wraps an e-mail address string unchanged and returns it as is from both getters.
 */
package com.melletix.k9.exchange;

/**
 * An e-mail address.
 */
public class Address {

    private final String mAddress;

    public Address(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Returns the same string as getAddress.
     */
    @Override
    public String toString() {
        return mAddress;
    }
}
