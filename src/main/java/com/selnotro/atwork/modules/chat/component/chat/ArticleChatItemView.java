/*
 * Shows an article message as a centred row that lists every article title, one per line. A tap
 * opens the first article's url and title in WebViewActivity. The session given to the constructor
 * is kept in mSession.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

/**
 * An article message's row, shown in the middle: its articles' titles; a tap opens the first.
 */
public class ArticleChatItemView extends ChatItemView {

    public ArticleChatItemView(Context context, ChatSession session) {
        super(context, CENTER);
        mSession = session;
        setOnClickListener(v -> {
            // mMessage is set by bind, so a tap acts on the message bound last.
            ArticleMessage.Article article = ((ArticleMessage) mMessage).articles.get(0);
            getContext().startActivity(WebViewActivity.getIntent(getContext(),
                    WebViewControlAction.newAction().setUrl(article.url).setTitle(article.title)));
        });
    }

    @Override
    protected CharSequence getContent(ChatPostMessage message) {
        // Overrides the base text, which shows only the first title: titles "A" and "B" give
        // "A\nB", and no articles give empty text.
        StringBuilder titles = new StringBuilder();
        for (ArticleMessage.Article article : ((ArticleMessage) message).articles) {
            titles.append(titles.length() == 0 ? "" : "\n").append(article.title);
        }
        return titles;
    }
}
