package com.selnotro.atwork.api.sdk.message;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;

/**
 * The server's message call: sends a chat message, as addressed, from the signed-in user.
 */
public class MessageApi {

    /**
     * There are no instances; the class only offers the static send.
     */
    private MessageApi() {
    }

    /**
     * Posts the message off the main thread, shown as {@code text} (a file with its media, name
     * and size); it stands as sent once the server has taken it, and as not sent when the server
     * refused it. Then, on the main thread, {@code answered} runs.
     */
    public static void send(ChatPostMessage message, String text, Runnable answered) {
        JsonObject body = new JsonObject();
        body.addProperty("delivery_id", message.deliveryId);
        body.addProperty("to", message.to);
        body.addProperty("to_domain", message.mToDomain);
        // A message with no target type sends to_type as a JSON null rather than leaving the key
        // out.
        body.addProperty("to_type", null == message.mToType ? null : message.mToType.name());
        // The type is the Java class's simple name, so renaming a message class changes what the
        // server receives.
        body.addProperty("type", message.getClass().getSimpleName());
        body.addProperty("text", text);
        if (message instanceof ChatFileMessage) {
            body.addProperty("media_id", ((ChatFileMessage) message).mediaId);
            body.addProperty("name", ((ChatFileMessage) message).name);
            body.addProperty("size", ((ChatFileMessage) message).size);
        }
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getSendMessageUrl(), body.toString(),
                BasicResponseJSON.class, result -> {
                    // The status is set before answered runs, so the callback already sees the
                    // final status. Both run on the main thread.
                    message.setChatStatus(result.isRequestSuccess() ? ChatStatus.Sended : ChatStatus.Not_Send);
                    answered.run();
                });
    }
}
