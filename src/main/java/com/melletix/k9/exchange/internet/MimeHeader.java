package com.melletix.k9.exchange.internet;

import java.util.ArrayList;
import java.util.List;

/**
 * The header fields of a message or a part, in order. Names compare ignoring case.
 */
class MimeHeader {

    private final List<String[]> mFields = new ArrayList<>();

    void addHeader(String name, String value) {
        mFields.add(new String[]{name, value});
    }

    /**
     * Replaces every field of that name; a null value only removes them.
     */
    void setHeader(String name, String value) {
        // Drops every field of that name, in any case, before adding. A replaced field therefore
        // moves to the end of the order.
        mFields.removeIf(field -> field[0].equalsIgnoreCase(name));
        if (value != null) {
            addHeader(name, value);
        }
    }

    /**
     * Values come in header order. The result is an empty array, never null, when the name is
     * absent.
     */
    String[] getHeader(String name) {
        List<String> values = new ArrayList<>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.toArray(new String[0]);
    }

    String getFirstHeader(String name) {
        String[] values = getHeader(name);
        // Only the first of repeated fields is returned.
        return values.length == 0 ? null : values[0];
    }

    void clear() {
        mFields.clear();
    }
}
