package com.selnotro.atwork.modules.chat.item;

import android.widget.TextView;
import android.text.style.ForegroundColorSpan;
import android.text.SpannableString;
import android.text.Spannable;
import android.graphics.Color;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

public class ChatItemUtil {

    /**
     * Readies a forwarded text: surrounding blanks are dropped.
     */
    public static void applyTextSettings(TextChatMessage message) {
        // A null text is left null; only a present text is trimmed.
        if (null != message.text) {
            message.text = message.text.trim();
        }
    }

    /**
     * Shows a meeting notice with the meeting's name (before the first colon) highlighted.
     */
    public static void highlightMeetingText(TextView textView, String text) {
        SpannableString spannable = new SpannableString(text);
        int end = text.indexOf(':');
        // With no colon (-1) or a colon at the start (0), the text stays plain. For "Weekly:Room
        // 3", index 6 colors characters 0 to 5, "Weekly", and leaves the colon out.
        if (0 < end) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#1A98FF")), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
