/*
 * Stand-in for the emojicon library's (com.rockerhieu.emojicon, served by no registry) text view
 * that shows emoji: here the text's own emoji characters, drawn at the emoji size.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    /**
     * Here all text is sized, not only the emoji images as in the library.
     */
    public void setEmojiconSize(int pixels) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }
}
