package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * A service account: an app one chats with, through the menu under its chat.
 */
public class ServiceApp extends App {

    public static class ServiceMenu {

        @SerializedName("name")
        public String name;
    }
}
