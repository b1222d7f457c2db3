package com.melletix.k9.exchange.internet;

import com.melletix.k9.exchange.Body;

/**
 * A body that is not text (an attached file, say), already transfer-decoded.
 */
class BinaryBody implements Body {

    private final byte[] mData;

    BinaryBody(byte[] data) {
        // The array is kept as given, not copied, and getData returns that same array.
        mData = data;
    }

    byte[] getData() {
        return mData;
    }
}
