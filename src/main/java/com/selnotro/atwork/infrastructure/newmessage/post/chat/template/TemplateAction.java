package com.selnotro.atwork.infrastructure.newmessage.post.chat.template;

import java.io.Serializable;

/**
 * A button of a template message: its name, colour and the URL it opens ({{key.DATA}} filled).
 */
public class TemplateAction implements Serializable {
    public String mColor;
    public String mName;
    /**
     * The URL the button opens, with {{key.DATA}} placeholders.
     */
    public String mValue;
}
