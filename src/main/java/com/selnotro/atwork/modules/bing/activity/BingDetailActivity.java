/*
 * Loads one bing by the id in the intent and, once it arrives, fills three parts: the text with a
 * confirmed count, a list of its links and attachments, and a list of replies with an input for
 * sending more. Each attachment maps to one file in the app's files directory, keyed by media id
 * and title. Whether that file exists marks an attachment as downloaded when the screen fills, and
 * decides whether a tapped file reply is opened or downloaded. The download state lives on the
 * attachment objects, which the media adapter shows, so the adapter is redrawn after each change.
 * A new reply joins the bing's own reply list before it is sent, so its row appears at once and is
 * redrawn when the send ends.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.selnotro.atwork.utils.AsyncUtils;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.ImageQuality;
import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.bing.adapter.BingMediaAdapter;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.selnotro.atwork.modules.bing.fragment.BingReadStatusFragment;
import com.selnotro.atwork.modules.bing.listener.BingActionListener;
import com.selnotro.atwork.modules.bing.listener.BingMediaListener;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.chat.session.PendingMessageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One bing: its text, how many members confirmed it (a tap lists them), its links and files, and
 * its replies, to which the user adds a reply. A file is downloaded from the server's media on the
 * first tap, opened after.
 */
public class BingDetailActivity extends FragmentActivity implements BingMediaListener, BingActionListener {

    /**
     * The key under which newIntent stores the bing id and onCreate reads it back.
     */
    public static final String EXTRA_BING_ID = "bing_id";

    /**
     * Owned by this screen and handed to the media adapter, which shows this same list; download()
     * changes the attachments in it in place.
     */
    private final List<BingItem> mMediaItems = new ArrayList<>();

    private BingMediaAdapter mMediaAdapter;

    public static Intent newIntent(Context context, String bingId) {
        return new Intent(context, BingDetailActivity.class).putExtra(EXTRA_BING_ID, bingId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bing_detail);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.message_bing);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        String bingId = getIntent().getStringExtra(EXTRA_BING_ID);
        // No bing found closes the screen; a screen that is already finishing is not filled, so
        // show() does not touch its views.
        BingManager.getInstance().queryBingInfo(this, bingId, bing -> {
            if (null == bing) {
                finish();
            } else if (!isFinishing()) {
                show(bing);
            }
        });
    }

    private void show(BingInfo bing) {
        ((TextView) findViewById(R.id.tv_bing_detail_content)).setText(bing.mContent);
        TextView confirmView = findViewById(R.id.tv_bing_detail_confirm);
        int members = bing.mMemberList.size();
        // Confirmed is the member count less the unconfirmed ids: 10 members with 3 unconfirmed
        // shows 7 of 10.
        confirmView.setText(getString(R.string.bing_confirmed_count, members - bing.unconfirmedIds.size(), members));
        // A tap opens the read status screen on the unconfirmed side.
        confirmView.setOnClickListener(v -> startActivity(BingReadStatusActivity.newIntent(this, bing.mBingId, BingReadStatusFragment.ReadStatus.Unread)));

        // Attachments whose file already sits at fileOf() are marked downloaded before the adapter
        // gets them, so files saved by an earlier download are not fetched again.
        for (BingItem item : bing.mMediaItems) {
            if (item instanceof BingAttachment && fileOf((BingAttachment) item).exists()) {
                ((BingAttachment) item).downloadStatus = FileStatus.DOWNLOADED;
            }
        }
        mMediaItems.addAll(bing.mMediaItems);
        mMediaAdapter = new BingMediaAdapter(this, mMediaItems, false);
        mMediaAdapter.setMediaListener(this);
        RecyclerView mediaView = findViewById(R.id.rv_bing_media);
        mediaView.setLayoutManager(new LinearLayoutManager(this));
        mediaView.setAdapter(mMediaAdapter);

        // The row callback gets a position; only a text reply is copied to the clipboard, and any
        // other kind of reply is ignored.
        BingReplyListAdapter replyAdapter = new BingReplyListAdapter(this, bing.mReplies, bing.mBingId, position -> {
            if (bing.mReplies.get(position) instanceof TextChatMessage) {
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, ((TextChatMessage) bing.mReplies.get(position)).text));
            }
        });
        // A resend reuses the same message object, so its delivery id and its place in the list
        // stay the same.
        replyAdapter.setReSendListener(message -> sendReply(message, replyAdapter));
        replyAdapter.setActionListener(this);
        RecyclerView replyView = findViewById(R.id.rv_bing_replies);
        replyView.setLayoutManager(new LinearLayoutManager(this));
        replyView.setAdapter(replyAdapter);

        TextView replyInput = findViewById(R.id.bing_detail_reply_input);
        findViewById(R.id.bing_detail_reply_send).setOnClickListener(v -> {
            String text = replyInput.getText().toString();
            // Blank or whitespace-only input sends nothing; any other input is sent untrimmed, as
            // typed.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            TextChatMessage reply = new TextChatMessage();
            // A fresh random delivery id names the reply to the pending cache, and
            // markMessagesSent finds it by this id once the server takes it.
            reply.deliveryId = UUID.randomUUID().toString();
            reply.text = text;
            reply.from = AppSessionManager.getInstance().getLoginUserId(this);
            reply.mFromDomain = AppSessionManager.getInstance().getLoginUser(this).mDomainId;
            // Addressed to the bing id rather than to a user.
            reply.to = bing.mBingId;
            reply.deliveryTime = System.currentTimeMillis();
            replyInput.setText("");
            // The reply joins the bing's list before sending, so it shows at once; sendReply only
            // redraws.
            bing.mReplies.add(reply);
            replyAdapter.notifyDataSetChanged();
            // Cached as sending before the send starts, so the send callback can mark it sent by
            // its delivery id.
            PendingMessageCache.getInstance().addSendingMessage(reply);
            sendReply(reply, replyAdapter);
        });
    }

    /**
     * Sends the user's reply. Once the server took it, the pending cache marks it sent and it
     * becomes the bing's last reply; its row shows how it stands, with the resend where it failed.
     */
    private void sendReply(ChatPostMessage reply, BingReplyListAdapter replyAdapter) {
        // Only a text reply carries its text here; any other kind passes null.
        MessageApi.send(reply, reply instanceof TextChatMessage ? ((TextChatMessage) reply).text : null, () -> {
            // Only a reply whose status became Sended is marked sent in the cache; in every case
            // its row is redrawn to show how it stands.
            if (ChatStatus.Sended == reply.chatStatus) {
                PendingMessageCache.getInstance().markMessagesSent(Collections.singletonList(reply.deliveryId));
            }
            replyAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onHyperlinkClick(BingHyperlink hyperlink) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hyperlink.mUrl)));
    }

    @Override
    public void onAttachmentOpen(BingAttachment attachment) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachment.getFileType());
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(fileOf(attachment)), null == type ? "*/*" : type));
    }

    @Override
    public void onAttachmentDownload(BingAttachment attachment) {
        download(attachment, false);
    }

    @Override
    public void onImageClick(ChatVideoMessage message) {
        // An image reply is opened from its original-quality media URL on the server, not from a
        // local file.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(mediaUrl(message.mediaId)), "image/*"));
    }

    /**
     * A file reply is opened as the bing's files are, downloaded first where it isn't yet.
     */
    @Override
    public void onFileClick(ChatFileMessage message) {
        // A throwaway attachment built from the file reply's name, media id and size, so fileOf()
        // and download() treat it like the bing's own files; it is never added to the media list.
        BingAttachment attachment = new BingAttachment();
        attachment.mTitle = message.name;
        attachment.mMediaId = message.mediaId;
        attachment.size = message.size;
        if (fileOf(attachment).exists()) {
            onAttachmentOpen(attachment);
        } else {
            download(attachment, true);
        }
    }

    /**
     * Marks the attachment as downloading and redraws. The first block given to runAsync fetches
     * the media to fileOf(); the second takes its success flag and sets DOWNLOADED with the path,
     * or DOWNLOAD_FAIL with a null path.
     */
    private void download(BingAttachment attachment, boolean openWhenDone) {
        attachment.downloadStatus = FileStatus.DOWNLOADING;
        mMediaAdapter.notifyDataSetChanged();
        File file = fileOf(attachment);
        AsyncUtils.runAsync(() -> {
            // The bing/<media id> folder may not exist yet; mkdirs creates it and does nothing
            // when it already exists.
            file.getParentFile().mkdirs();
            return HttpRequester.getInstance().downloadFile(mediaUrl(attachment.mMediaId), file.getPath()).isNetSuccess();
        }, done -> {
            attachment.downloadStatus = done ? FileStatus.DOWNLOADED : FileStatus.DOWNLOAD_FAIL;
            attachment.mPath = done ? file.getPath() : null;
            mMediaAdapter.notifyDataSetChanged();
            // Only a file reply asks to be opened when done; the bing's own attachments only
            // change state.
            if (done && openWhenDone) {
                onAttachmentOpen(attachment);
            }
        });
    }

    /**
     * Files sit in the app's private files directory at bing/<media id>/<title>, so two
     * attachments with the same title but different media ids get separate paths.
     */
    private File fileOf(BingAttachment attachment) {
        return new File(getFilesDir(), "bing/" + attachment.mMediaId + "/" + attachment.getTitle());
    }

    /**
     * Always the original size, both for downloads and for opening images.
     */
    private static String mediaUrl(String mediaId) {
        return UrlConstantManager.getInstance().getMediaUrl(mediaId, ImageQuality.Size.ORIGINAL);
    }
}
