package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * A service account: an app one chats with, through the menu under its chat.
 */
public class ServiceApp extends App {

    public static class ServiceMenu {

        @SerializedName("name")
        public String name;

        /** The event key sent on a click, or the URL opened. */
        @SerializedName("value")
        public String value;

        @SerializedName("type")
        public ActionType actionType;

        /**
         * Nested entries of the same shape, null when the key is absent.
         */
        @SerializedName("sub_menus")
        public java.util.List<ServiceMenu> subMenus;
    }

    /**
     * What a service menu does when tapped: send its value to the app, or open its URL.
     */
    public enum ActionType {
        /**
         * JSON "click" and "view" map to Click and VIEW; any other value reads as null.
         */
        @SerializedName("click")
        Click,
        @SerializedName("view")
        VIEW
    }
}
