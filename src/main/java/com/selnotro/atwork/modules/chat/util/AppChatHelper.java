/*
 * Renames existing app chats to match the apps' current names; getSession is given no message, so
 * an app with no chat in memory or the database gets none created.
 */
package com.selnotro.atwork.modules.chat.util;

import com.foreverht.db.service.repository.SessionDbService;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.chat.session.SessionManager;

import java.util.List;

public class AppChatHelper {

    /**
     * Gives the existing chats with the apps the apps' current names.
     */
    public static void refreshAppSessions(List<App> apps) {
        for (App app : apps) {
            ChatSession session = SessionManager.getInstance().getSession(app.mAppId, null);
            // A null name keeps the old one, and an unchanged name skips the database write.
            if (null != session && null != app.mName && !app.mName.equals(session.name)) {
                session.name = app.mName;
                SessionDbService.getInstance().saveSession(session);
            }
        }
    }
}
