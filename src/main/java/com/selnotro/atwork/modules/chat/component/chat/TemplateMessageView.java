/*
 * Lays out a template message as a centered chat row: a TemplateContentView above a
 * TemplateActionButtonsView, both added in the constructor. Each bind first lets ChatItemView bind
 * the message, then fills the text view from the TemplateMessage and hands its actions, data and
 * the session to the buttons. getContent gives ChatItemView the template's title.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.chat.component.BaseTemplateContentView;
import com.selnotro.atwork.modules.chat.component.TemplateActionButtonsView;

/**
 * A template message's row: its title, its text with the values filled in and styled, and its
 * buttons.
 */
public class TemplateMessageView extends ChatItemView {

    private final TemplateContentView mTemplateContent;

    private final TemplateActionButtonsView mButtons;

    /**
     * The content view is added before the buttons, so it comes first among the children.
     */
    public TemplateMessageView(Context context, ChatSession session) {
        super(context, CENTER);
        mSession = session;
        mTemplateContent = new TemplateContentView(context);
        addView(mTemplateContent);
        mButtons = new TemplateActionButtonsView(context);
        addView(mButtons);
    }

    @Override
    public void bind(ChatSession session, ChatPostMessage message) {
        super.bind(session, message);
        // Only a TemplateMessage may be bound here; any other message fails this cast.
        TemplateMessage template = (TemplateMessage) message;
        mTemplateContent.show(template);
        mButtons.setButtons(template.actions, template.data, session);
    }

    @Override
    protected CharSequence getContent(ChatPostMessage message) {
        return ((TemplateMessage) message).title;
    }

    /**
     * The template's text.
     */
    static class TemplateContentView extends BaseTemplateContentView {

        private TextView mTextView;

        TemplateContentView(Context context) {
            super(context);
        }

        @Override
        public void initView(Context context) {
            mTextView = new TextView(context);
            mTextView.setId(R.id.template_content_text);
            addView(mTextView);
        }

        /**
         * The plain content is set first. setTemplateText then gets the same content with the
         * template's data, which it fills in and styles.
         */
        void show(TemplateMessage template) {
            setViewAlign(mTextView, template.align);
            mTextView.setText(template.content);
            setTemplateText(mTextView, template.content, template.data);
        }
    }
}
