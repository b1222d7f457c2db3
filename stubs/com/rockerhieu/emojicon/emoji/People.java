/*
 * Stand-in for the emojicon library's (com.rockerhieu.emojicon, served by no registry) people
 * emoji: the Unicode emoticons U+1F600 to U+1F64F, in code point order.
 */
package com.rockerhieu.emojicon.emoji;

public class People {

    public static final Emojicon[] DATA = new Emojicon[0x1F64F - 0x1F600 + 1];

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = new Emojicon(new String(Character.toChars(0x1F600 + i)));
        }
    }
}
