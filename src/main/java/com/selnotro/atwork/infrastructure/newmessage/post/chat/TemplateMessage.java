package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateAction;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateData;

import java.util.ArrayList;
import java.util.List;

/**
 * A template message: a title and a text with {{key.DATA}} placeholders, their values and up to
 * three buttons.
 */
public class TemplateMessage extends ChatPostMessage {
    /**
     * Any {{key.DATA}} placeholder here is filled from data by the matching key.
     */
    public String title;
    public String content;
    public String align;
    /**
     * Neither list is ever null as built. An empty actions list shows no buttons; up to three are
     * shown.
     */
    public List<TemplateData> data = new ArrayList<>();
    public List<TemplateAction> actions = new ArrayList<>();

    @Override
    public MessageType getMessageType() {
        return MessageType.TEMPLATE;
    }
}
