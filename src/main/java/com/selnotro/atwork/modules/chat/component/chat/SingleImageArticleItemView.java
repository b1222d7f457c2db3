package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ChatSession;

/**
 * The row of a message with one article.
 */
public class SingleImageArticleItemView extends ArticleChatItemView {

    /**
     * Unlike the sided rows, this row passes the session rather than a side.
     */
    public SingleImageArticleItemView(Context context, ChatSession session) {
        super(context, session);
    }
}
