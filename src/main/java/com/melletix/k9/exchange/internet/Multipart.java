/*
 * Implements a multipart body as a list of parts kept in the order they were added; indexes follow
 * that order, so getBodyPart(0) is the first part.
 */
package com.melletix.k9.exchange.internet;

import com.melletix.k9.exchange.Body;
import com.melletix.k9.exchange.BodyPart;

import java.util.ArrayList;
import java.util.List;

/**
 * A body made of parts.
 */
public class Multipart implements Body {

    private final List<BodyPart> mParts = new ArrayList<>();

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
    }

    public int getCount() {
        return mParts.size();
    }

    public BodyPart getBodyPart(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
        return mParts.get(index);
    }
}
