package com.selnotro.atwork.modules.chat.item;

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
        return null != mobile && MOBILE.matcher(mobile).matches();
    }
}
