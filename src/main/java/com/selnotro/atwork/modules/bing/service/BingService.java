/*
 * Talks to the bing endpoints of the server over HttpRequester, and every answer is unwrapped by
 * resultOf. Each bing in a page or a create answer goes through save. save parses it with
 * toBingInfo, stores it in BingRepository with a read state that depends on the current user, and
 * copies its text to BingSearchManager. toBingInfo and toMessage turn the server JSON into
 * BingInfo and reply messages, reading optional fields through string and array. Saving a page or
 * a new bing broadcasts ACTION_REFRESH_UI_TOTALLY on the local broadcast manager.
 */
package com.selnotro.atwork.modules.bing.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.foreverht.db.service.repository.BingRepository;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.utils.AsyncUtils;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.bing.BingConfirmMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadReceipt;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bing calls of the server: pages of the user's bings (kept in the app database), a new bing
 * and a bing's receipts. A page that was kept tells the bing list to query again.
 */
public class BingService {

    /**
     * Sent as "size" in each page request.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Sent after a page or a new bing has been saved.
     */
    public static final String ACTION_REFRESH_UI_TOTALLY = "ACTION_REFRESH_UI_TOTALLY";

    /**
     * Built eagerly, so getInstance needs no locking.
     */
    private static final BingService sInstance = new BingService();

    public static BingService getInstance() {
        return sInstance;
    }

    /**
     * The page of bings delivered at or before the anchor, kept; then the list is told to query
     * again.
     */
    public void loadMoreBings(long anchorDeliveryTime, DataCallback<BingPageResult> callback) {
        AsyncUtils.runAsync(() -> {
            BingPageResult result = fetchPage(anchorDeliveryTime);
            // Only a page that succeeded triggers the broadcast. On failure the callback still
            // gets the result, with success false and an empty map.
            if (result.success) {
                // The broadcast is sent inside the task, before the page is returned to the
                // callback.
                LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_UI_TOTALLY));
            }
            return result;
        }, callback);
    }

    /**
     * Blocking: the page of the latest bings delivered at or before the anchor (0: the latest),
     * kept in the app database.
     */
    public BingPageResult fetchPage(long anchorDeliveryTime) {
        JsonObject body = new JsonObject();
        body.addProperty("before", anchorDeliveryTime);
        body.addProperty("size", PAGE_SIZE);
        // The anchor goes out as "before"; with 0 the server is asked for the newest page.
        HttpResult result = HttpRequester.getInstance().postHttp(UrlConstantManager.getInstance().getBingListUrl(), body.toString());
        BingPageResult page = new BingPageResult();
        JsonElement bings = resultOf(result);
        // success is true only when resultOf found a status of 0 and a result. A network failure,
        // an empty body or any other status gives false.
        page.success = null != bings;
        if (page.success) {
            for (JsonElement element : bings.getAsJsonArray()) {
                // Each bing is stored before its entry is added, so a partly read array leaves the
                // earlier bings saved.
                BingInfo bing = save(element.getAsJsonObject());
                // The page's BingMessage carries only the id, the sender and the delivery time;
                // the full bing is in the database.
                BingMessage message = new BingMessage();
                message.deliveryId = bing.mBingId;
                message.from = bing.mFrom;
                message.deliveryTime = bing.deliveryTime;
                // The LinkedHashMap keeps the server's order. A repeated id replaces the earlier
                // value but keeps the earlier position.
                page.bingMessages.put(bing.mBingId, message);
            }
        }
        return page;
    }

    /**
     * Sends a new bing from the user to the members; the callback gets it, kept, or null when the
     * server refused it.
     */
    public void createBing(String content, List<String> memberIds, DataCallback<BingInfo> callback) {
        // The body is built on the calling thread, so memberIds is read before the task starts; an
        // empty list sends an empty "members" array.
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        JsonArray members = new JsonArray();
        for (String memberId : memberIds) {
            members.add(memberId);
        }
        body.add("members", members);
        AsyncUtils.runAsync(() -> {
            JsonElement bing = resultOf(HttpRequester.getInstance().postHttp(UrlConstantManager.getInstance().getCreateBingUrl(), body.toString()));
            if (null == bing) {
                // A refused or failed request gives the callback null, and nothing is saved or
                // broadcast.
                return null;
            }
            BingInfo info = save(bing.getAsJsonObject());
            LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_UI_TOTALLY));
            return info;
        }, callback);
    }

    /**
     * Who confirmed the bing, and when; none when the server can't be asked.
     */
    public void queryReadReceipts(String bingId, DataCallback<List<ReadReceipt>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("bing_id", bingId);
        AsyncUtils.runAsync(() -> {
            // The list starts empty, so the callback gets an empty list rather than null when the
            // request fails.
            List<ReadReceipt> receipts = new ArrayList<>();
            JsonElement result = resultOf(HttpRequester.getInstance().postHttp(UrlConstantManager.getInstance().getBingReceiptsUrl(), body.toString()));
            if (null != result) {
                for (JsonElement element : result.getAsJsonArray()) {
                    ReadReceipt receipt = new ReadReceipt();
                    // Each receipt must carry both receive_from and timestamp.
                    receipt.receiveFrom = element.getAsJsonObject().get("receive_from").getAsString();
                    receipt.timestamp = element.getAsJsonObject().get("timestamp").getAsLong();
                    receipts.add(receipt);
                }
            }
            return receipts;
        }, callback);
    }

    private static BingInfo save(JsonObject json) {
        BingInfo bing = toBingInfo(json.toString());
        User user = AtworkApplication.getCurrentUser();
        // The user counts as confirmed when a current user exists and is not in unconfirmedIds.
        // For example, with members [a, b], a receipt from a and current user a, unconfirmedIds is
        // [b], so the state is AbsolutelyRead. With no current user the state is always Unread.
        boolean confirmed = null != user && !bing.unconfirmedIds.contains(user.mUserId);
        // The whole server JSON is stored along with the id, time and state.
        BingRepository.getInstance().saveBing(bing.mBingId, bing.deliveryTime, confirmed ? ReadState.AbsolutelyRead : ReadState.Unread, json.toString());
        // The bing's text is kept with its messages, where the search finds it.
        TextChatMessage text = new TextChatMessage();
        text.deliveryId = bing.mBingId;
        text.from = bing.mFrom;
        // The bing's own id is the text's recipient, so the text is filed under that bing.
        text.to = bing.mBingId;
        text.text = bing.mContent;
        text.deliveryTime = bing.deliveryTime;
        BingSearchManager.getInstance().updateMessage(BaseApplication.appContext, text);
        return bing;
    }

    private static JsonElement resultOf(HttpResult result) {
        // A network failure or a missing body gives null before any parsing.
        if (!result.isNetSuccess() || null == result.result) {
            return null;
        }
        JsonObject envelope = JsonParser.parseString(result.result).getAsJsonObject();
        // A status of 0 means the server accepted the call; for {"status":0,"result":[...]} the
        // array is returned. Any other status gives null.
        return 0 == envelope.get("status").getAsInt() ? envelope.get("result") : null;
    }

    /**
     * A bing as the server sends it: its members, who has not confirmed it, its links and files,
     * and its replies.
     */
    public static BingInfo toBingInfo(String data) {
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        BingInfo bing = new BingInfo();
        bing.mBingId = string(json, "bing_id");
        bing.mFrom = string(json, "from");
        bing.mFromDomain = string(json, "domain_id");
        bing.mOrgCode = string(json, "org_code");
        bing.mContent = string(json, "content");
        // delivery_time is required; star is optional and false when absent.
        bing.deliveryTime = json.get("delivery_time").getAsLong();
        bing.mStar = json.has("star") && json.get("star").getAsBoolean();
        // The senders of the receipts are collected first, so that members without a receipt can
        // be picked out below.
        List<String> confirmed = new ArrayList<>();
        for (JsonElement receipt : array(json, "receipts")) {
            confirmed.add(string(receipt.getAsJsonObject(), "receive_from"));
        }
        // Members arrive as plain ids and take the sender's domain. unconfirmedIds keeps member
        // order, so members [u1, u2, u3] with a receipt from u2 give [u1, u3].
        for (JsonElement member : array(json, "members")) {
            Employee employee = new Employee();
            employee.mUserId = member.getAsString();
            employee.mDomainId = bing.mFromDomain;
            bing.mMemberList.add(employee);
            if (!confirmed.contains(employee.mUserId)) {
                bing.unconfirmedIds.add(employee.mUserId);
            }
        }
        // Hyperlinks are added before attachments, so in mMediaItems all links come first.
        for (JsonElement element : array(json, "hyperlinks")) {
            JsonObject link = element.getAsJsonObject();
            BingHyperlink hyperlink = new BingHyperlink();
            hyperlink.mTitle = string(link, "title");
            hyperlink.mUrl = string(link, "url");
            hyperlink.mCoverUrl = string(link, "cover_url");
            hyperlink.mContent = string(link, "content");
            bing.mMediaItems.add(hyperlink);
        }
        for (JsonElement element : array(json, "attachments")) {
            JsonObject file = element.getAsJsonObject();
            BingAttachment attachment = new BingAttachment();
            attachment.mTitle = string(file, "title");
            attachment.mMediaId = string(file, "media_id");
            // An attachment must carry size.
            attachment.size = file.get("size").getAsLong();
            bing.mMediaItems.add(attachment);
        }
        for (JsonElement element : array(json, "replies")) {
            // Replies keep the order of the server array.
            bing.mReplies.add(toMessage(element.getAsJsonObject(), bing));
        }
        return bing;
    }

    private static ChatPostMessage toMessage(JsonObject json, BingInfo bing) {
        String type = string(json, "type");
        ChatPostMessage message;
        // The type field picks the message class. An "image" reply becomes a ChatVideoMessage
        // whose gif flag is false unless given, and which is marked SENDED because its media is
        // already on the server.
        if ("image".equals(type)) {
            ChatVideoMessage image = new ChatVideoMessage();
            image.mediaId = string(json, "media_id");
            image.isGif = json.has("gif") && json.get("gif").getAsBoolean();
            image.fileStatus = FileStatus.SENDED;
            message = image;
        } else if ("sticker".equals(type)) {
            ChatStickerMessage sticker = new ChatStickerMessage();
            sticker.stickerUrl = string(json, "sticker_url");
            message = sticker;
        } else if ("voice".equals(type)) {
            ChatVoiceMessage voice = new ChatVoiceMessage();
            voice.mediaId = string(json, "media_id");
            // A voice reply must carry duration, and a file reply must carry size.
            voice.duration = json.get("duration").getAsInt();
            message = voice;
        } else if ("file".equals(type)) {
            ChatFileMessage file = new ChatFileMessage();
            file.mediaId = string(json, "media_id");
            file.name = string(json, "name");
            file.size = json.get("size").getAsLong();
            file.fileStatus = FileStatus.SENDED;
            message = file;
        } else if ("link".equals(type)) {
            ChatLinkMessage link = new ChatLinkMessage();
            link.forwardMode = ChatLinkMessage.ForwardMode.Link.name();
            link.linkInfo.title = string(json, "title");
            link.linkInfo.url = string(json, "url");
            link.linkInfo.avatar = string(json, "cover");
            message = link;
        } else if ("confirm".equals(type)) {
            // A confirm reply carries only the common fields set below.
            message = new BingConfirmMessage();
        } else {
            // A missing or unknown type becomes a text message read from "text".
            TextChatMessage text = new TextChatMessage();
            text.text = string(json, "text");
            message = text;
        }
        // Every reply shares these fields. The domain is the bing sender's domain, the recipient
        // is the bing id and the status is Sended, whoever wrote the reply.
        message.deliveryId = string(json, "delivery_id");
        message.from = string(json, "from");
        message.mFromDomain = bing.mFromDomain;
        message.deliveryTime = json.get("delivery_time").getAsLong();
        message.to = bing.mBingId;
        message.chatStatus = ChatStatus.Sended;
        return message;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // A missing key and an explicit JSON null both give null.
        return null == value || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonArray array(JsonObject json, String key) {
        // A missing array becomes an empty one, so the loops in toBingInfo run zero times.
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    /**
     * A page of bings: whether the server answered, and the bings by id.
     */
    public static class BingPageResult {
        /**
         * False when the request failed or the server refused it.
         */
        public boolean success;
        /**
         * Keyed by bing id, in the order the server sent them.
         */
        public Map<String, BingMessage> bingMessages = new LinkedHashMap<>();
    }
}
