package com.selnotro.atwork.infrastructure.newmessage.post.chat.template;

import java.io.Serializable;

/**
 * A value of a template message, filled in for {{key.DATA}}, with its style.
 */
public class TemplateData implements Serializable {
    /**
     * Matches the key in a {{key.DATA}} placeholder.
     */
    public String mKey;
    public String mValue;
    public String mColor;
    public String mFontSize;
    public String mFontWeight;
}
