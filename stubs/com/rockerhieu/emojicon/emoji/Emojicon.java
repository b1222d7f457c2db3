/*
 * Stand-in for the emojicon library's (com.rockerhieu.emojicon, served by no registry) emoji: one
 * emoji as its text.
 */
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
