package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The unread mark of a chat-list row: a dot, an icon's text, or the number of unread messages.
 */
public class NewMessageTipView extends TextView {

    public static final String DOT = "\u25CF";

    public NewMessageTipView(Context context) {
        super(context);
    }

    public NewMessageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets the red text; the one-argument one keeps the default color.
        setTextColor(Color.parseColor("#FF5858"));
    }

    public void showDot() {
        setText(DOT);
    }

    public void showIcon(String icon) {
        setText(icon);
    }

    public void showNum(int num) {
        // Above 99 the count reads "99+", so 150 shows "99+". Zero and negative counts show as
        // they are.
        setText(num > 99 ? "99+" : String.valueOf(num));
    }
}
