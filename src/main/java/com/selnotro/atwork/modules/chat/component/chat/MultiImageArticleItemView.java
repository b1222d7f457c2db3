package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ChatSession;

/**
 * The row of a message with several articles.
 */
public class MultiImageArticleItemView extends ArticleChatItemView {

    public MultiImageArticleItemView(Context context, ChatSession session) {
        // Same as the article row: it lists all titles, and a tap opens the first article.
        super(context, session);
    }
}
