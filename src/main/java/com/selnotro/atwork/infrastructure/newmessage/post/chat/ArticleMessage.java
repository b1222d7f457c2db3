package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One or more articles (title and link) sent as one message, e.g. by a service app.
 */
public class ArticleMessage extends ChatPostMessage {

    /**
     * Never null as built; an empty list means no articles.
     */
    public List<Article> articles = new ArrayList<>();

    /**
     * One article: its title and the address it opens.
     */
    public static class Article {
        public String title;
        public String url;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Article;
    }
}
