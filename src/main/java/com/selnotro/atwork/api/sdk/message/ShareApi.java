package com.selnotro.atwork.api.sdk.message;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * The roaming history: the messages the server keeps for a chat.
 */
public class ShareApi {

    /**
     * Failures arrive through networkFail with the server's status, or the HTTP status when the
     * body carried no envelope.
     */
    public interface ShareCallback extends NetWorkFailListener {
        void onSuccess(List<ChatPostMessage> newMessageList, int totalNewMessageCount);
    }

    public static class RoamingResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public Result result;

        public static class Result {
            @SerializedName("messages")
            public List<JsonObject> messages;
        }
    }

    /**
     * One page (at most {@code limit}) of the chat's messages delivered after {@code start} and
     * before {@code end} (-1: no end), in the {@code sort} order; the callback gets the page and
     * its size.
     */
    public static void queryRoamingMessages(Context context, String domainId, MessageType type, String targetId, long start, long end,
                                            String queryType, String since, String sort, int limit, ShareCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("domain_id", domainId);
        body.addProperty("type", type.name());
        body.addProperty("target", targetId);
        body.addProperty("start", start);
        // An end of -1 is sent as it is; the server reads it as no end.
        body.addProperty("end", end);
        body.addProperty("query_type", queryType);
        body.addProperty("sort", sort);
        body.addProperty("limit", limit);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getRoamingMessagesUrl(), body.toString(), RoamingResponseJson.class, result -> {
            if (!result.isRequestSuccess()) {
                callback.networkFail(result.getErrorCode(), result.getErrorMessage());
                return;
            }
            List<ChatPostMessage> messages = new ArrayList<>();
            for (JsonObject json : ((RoamingResponseJson) result.resultResponse).result.messages) {
                // Any entry with a media_id becomes a file message, and any other becomes text;
                // file messages take no text.
                ChatPostMessage message = json.has("media_id") ? file(json) : new TextChatMessage();
                message.deliveryId = json.get("delivery_id").getAsString();
                message.from = json.get("from").getAsString();
                message.to = json.get("to").getAsString();
                // The target type comes from the request, not the answer, since every message on
                // the page belongs to that chat.
                message.mToType = type;
                message.deliveryTime = json.get("delivery_time").getAsLong();
                // A text that is missing and a text that is JSON null both give a null text.
                if (message instanceof TextChatMessage) {
                    ((TextChatMessage) message).text = json.has("text") && !json.get("text").isJsonNull() ? json.get("text").getAsString() : null;
                }
                messages.add(message);
            }
            // The count is the size of this page, not the total the server holds.
            callback.onSuccess(messages, messages.size());
        });
    }

    /**
     * A file message with its media, received: not downloaded yet.
     */
    private static ChatFileMessage file(JsonObject json) {
        ChatFileMessage file = new ChatFileMessage();
        // media_id, name and size must be present; getAs* throws on a missing key.
        file.mediaId = json.get("media_id").getAsString();
        file.name = json.get("name").getAsString();
        file.size = json.get("size").getAsLong();
        // The file type is derived from the name alone.
        file.fileType = FileInfo.getFileType(file.name);
        file.fileStatus = FileStatus.NOT_DOWNLOAD;
        return file;
    }
}
