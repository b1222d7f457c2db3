package com.selnotro.atwork.modules.chat.item;

/**
 * Chat's own state that follows the app's settings.
 */
public class ChatHelper {

    /**
     * Called after the app language changes. Chat keeps no text of its own in the old language
     * yet: its screens read their texts from the resources when they are built.
     */
    public static void refreshLanguage() {
    }
}
