package com.selnotro.atwork.modules.chat.item;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Checks what the user types.
 */
public class InputValidator {

    /**
     * A mainland China mobile number: 11 digits starting 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final InputValidator sInstance = new InputValidator();

    public static InputValidator getInstance() {
        return sInstance;
    }

    public boolean isValidMobile(String mobile) {
        // A null number is invalid, not an error. 13912345678 passes; 12912345678 and the 12-digit
        // 139123456789 fail.
        return null != mobile && MOBILE.matcher(mobile).matches();
    }

    /**
     * The text as shown in a message; emoji are Unicode characters, which the TextView draws.
     */
    public SpannableString buildSpannable(Context context, TextView textView, String text) {
        // A null text gives an empty SpannableString, never null; the context and the view don't
        // change the result.
        return new SpannableString(null == text ? "" : text);
    }
}
