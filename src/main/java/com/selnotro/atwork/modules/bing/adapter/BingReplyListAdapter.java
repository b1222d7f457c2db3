/*
 * Shows chat replies as rows built on BaseQuickAdapter, each with sender name, avatar, time and
 * one of several content areas. convert hands each item to bindMessage, which picks a ContentType
 * from the message's class. ReplyItemViewHolder.setContentType then shows that area, hides the
 * others, and attaches the send-status view when the current user sent the message. Click handlers
 * are wired once per holder in onCreateViewHolder and look up the message by the holder's position
 * at click time. The avatar opens the sender's profile, the content area passes video and file
 * taps to the BingActionListener or toggles voice playback, and long presses report the position
 * to the ItemLongClickListener.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.api.sdk.user.UserApi.UserLookupCallback;
import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.appservice.UserApiHelper;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.bing.BingConfirmMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessageBase;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.listener.ActivityCallback;
import com.selnotro.atwork.modules.bing.fragment.BingChatFragment;
import com.selnotro.atwork.modules.bing.listener.BingActionListener;
import com.selnotro.atwork.modules.bing.listener.VoicePlayListener;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.item.InputValidator;
import com.selnotro.atwork.modules.chat.item.LinkCoverUtil;
import com.selnotro.atwork.modules.chat.item.VoicePlayer;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.file.util.FileIconHelper;
import com.selnotro.atwork.modules.voip.util.VoipUtil;
import com.selnotro.atwork.utils.AvatarHelper;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.FileSizeUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class BingReplyListAdapter extends BaseQuickAdapter {

    private Context mContext;
    private BingActionListener actionListener;
    /**
     * Passed to BingManager.showSenderName for every row.
     */
    private String chatId;
    /**
     * Copied into each holder when it is created, so it has to be set before the list builds its
     * rows. Holders made earlier keep the value they were given.
     */
    private ActivityCallback reSendListener;
    /**
     * The same list reference given to the superclass. The click handlers index this field with
     * getRealPosition, so it must hold the messages in the order they are shown.
     */
    public List<ChatPostMessage> messages;
    private ItemLongClickListener itemLongClickListener;

    public BingReplyListAdapter(Context context, List<ChatPostMessage> messages, String chatId, ItemLongClickListener itemLongClickListener) {
        super(R.layout.item_bing_msg_list,messages);
        this.mContext = context;
        this.chatId = chatId;
        this.messages = messages;
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setReSendListener(ActivityCallback listener) {
        this.reSendListener = listener;
    }

    public void setActionListener(BingActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public ReplyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReplyItemViewHolder holder = (ReplyItemViewHolder) super.onCreateViewHolder(parent, viewType);
        // A holder whose layout has no rl_item_root view gets no resend callback and no click or
        // long-click handlers here.
        if (holder.rootLayout == null) {
            return holder;
        }

        holder.setReSendListener(reSendListener);
        bindLongClickListeners(holder);

        // Looks up the sender by id and domain through UserApiHelper. On success it opens the
        // profile screen; on failure the error code and message go to ErrorHandler.
        holder.avatarView.setOnClickListener(v -> {
            ChatPostMessage message = messages.get(holder.getRealPosition());
            UserApiHelper.getInstance().queryUser(mContext, message.from, message.mFromDomain, new UserLookupCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    mContext.startActivity(PersonalInfoActivity.newIntent(
                            mContext, user));
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        });


        holder.contentLayout.setOnClickListener(v -> {
            // Taps that ClickUtils.isFastClick(500) flags are ignored, so a quick repeat tap does
            // not trigger the action twice.
            if (ClickUtils.isFastClick(500)) {
                return;
            }

            ChatPostMessage message = messages.get(holder.getRealPosition());
            if (message instanceof ChatVideoMessage) {
                actionListener.onImageClick((ChatVideoMessage) message);
            } else if (message instanceof ChatFileMessage) {
                actionListener.onFileClick((ChatFileMessage) message);
            } else if (message instanceof ChatVoiceMessage) {
                ChatVoiceMessage voiceMessage = (ChatVoiceMessage) message;
                // The message's own playing flag decides the toggle. This branch only stops the
                // player and clears the flag, and changes no drawable. bindVoice draws the icon
                // from the flag the next time the row is bound.
                if (voiceMessage.playing) {
                    VoicePlayer.stopPlaying();
                    voiceMessage.playing = false;
                } else {
                    playVoice(holder, voiceMessage);
                }

            }

        });

        return holder;

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMessage((ReplyItemViewHolder) helper, (ChatPostMessage) item);
    }

    /**
     * A null item leaves the row as it was. Otherwise header fields are filled first and then one
     * content branch runs.
     */
    protected void bindMessage(ReplyItemViewHolder holder, ChatPostMessage message) {
        if (message == null) {
            return;
        }

        int position = holder.getRealPosition();

        BingManager.getInstance().showSenderName(holder.nameView, message, chatId);
        AvatarHelper.setUserAvatarById(holder.avatarView, message.from, message.mFromDomain, false, true);
        // The time uses the date-time format taken from the application context, not from the
        // adapter's context.
        holder.timeView.setText(TimeUtils.getTimeString(message.deliveryTime, TimeUtils.getDateTimeFormat(BaseApplication.appContext)));

        // Both branches set the divider because rows are recycled. Example: with 5 items, only the
        // row at position 4 loses its bottom line.
        if(position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Order matters: a message matching none of the earlier checks falls through to the
        // generic MEDIA layout, emptied of the row's last message. File and link details are then
        // filled inside it.
        if (message instanceof ChatVideoMessage) {
            ChatVideoMessage media = (ChatVideoMessage) message;
            bindImageOrGif(media, holder);
        } else if (message instanceof TextChatMessage) {
            TextChatMessage text = (TextChatMessage) message;
            bindText(text, holder);
        } else if (message instanceof BingConfirmMessage) {
            BingConfirmMessage confirm = (BingConfirmMessage) message;
            bindBingConfirm(confirm, holder);
        } else if (message instanceof ChatVoiceMessage) {
            ChatVoiceMessage voice = (ChatVoiceMessage) message;
            bindVoice(voice, holder);
        } else if (message instanceof ChatStickerMessage) {
            ChatStickerMessage sticker = (ChatStickerMessage) message;
            bindSticker(sticker, holder);
        } else {
            holder.setContentType(ContentType.MEDIA, message);
            holder.iconView.setImageDrawable(null);
            holder.mTvTitle.setText("");
            holder.contentView.setText("");
            if (message instanceof ChatFileMessage) {
                ChatFileMessage file = (ChatFileMessage) message;
                bindFile(file, holder);
            } else if (message instanceof ChatLinkMessage) {
                ChatLinkMessage linkMessage = (ChatLinkMessage) message;
                // A link message is filled only when its forward mode equals Link, ignoring case.
                // In any other mode the row keeps the empty icon, title and content set just
                // above.
                if (ChatLinkMessage.ForwardMode.Link.toString().equalsIgnoreCase(linkMessage.getForwardMode())) {
                    bindLink(holder, linkMessage);
                }

            }
        }

    }

    /**
     * All four views report the same position, and each returns true so the long press is
     * consumed. itemLongClickListener comes from the constructor and is called without a null
     * check.
     */
    private void bindLongClickListeners(ReplyItemViewHolder holder) {
        holder.contentView.setOnLongClickListener(v -> {
            itemLongClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });

        holder.rootLayout.setOnLongClickListener(v -> {
            itemLongClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });

        holder.contentLayout.setOnLongClickListener(v -> {
            itemLongClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });

        holder.textView.setOnLongClickListener(v -> {
            itemLongClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });
    }

    /**
     * Playback is refused with a toast during a VoIP meeting. It also returns silently while
     * UploadManager still lists the media as pending, and in both cases the playing flag stays
     * false. Otherwise the flag is set before the player starts, so the next tap takes the stop
     * branch.
     */
    private void playVoice(ReplyItemViewHolder holder, ChatVoiceMessage voiceMessage) {
        if (VoipUtil.isInVoipMeeting()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        if (UploadManager.isMediaPending(voiceMessage.getMediaId())) {
            return;
        }
        voiceMessage.playing = true;
        VoicePlayer.play(mContext, voiceMessage, new VoicePlayListener() {

            @Override
            public void start() {
                holder.voiceView.post(() -> holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop), null, null, null));
            }

            @Override
            public void onComplete(VoiceMessageBase voiceMessage) {
                holder.voiceView.post(() -> holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play), null, null, null));
                // Only a ChatVoiceMessage is reported to BingChatFragment.onVoicePlayed; any other
                // VoiceMessageBase just gets the play icon back.
                if (voiceMessage instanceof ChatVoiceMessage) {
                    BingChatFragment.onVoicePlayed((ChatVoiceMessage) voiceMessage);
                }

            }
        });
    }

    private void bindFile(ChatFileMessage file, ReplyItemViewHolder holder) {
        holder.iconView.setImageResource(FileIconHelper.getFileIcon(file));
        holder.mTvTitle.setText(file.name);
        holder.contentView.setText(FileSizeUtil.formatFileSize(file.size));

    }

    /**
     * The cover loads from LinkCoverUtil's URL, with default_link as the image option. Example: a
     * link with title "Docs" shows "Docs" over its url, while a link with an empty title shows its
     * url as the title and an empty content line.
     */
    private void bindLink(ReplyItemViewHolder holder, ChatLinkMessage linkMessage) {
        ImageLoader.displayImage(LinkCoverUtil.getCoverUrl(linkMessage.getLinkInfo()), holder.iconView, ImageLoader.getOptions(R.mipmap.default_link));
        if (!TextUtils.isEmpty(linkMessage.getLinkInfo().title)) {
            holder.mTvTitle.setText(linkMessage.getLinkInfo().title);
            holder.contentView.setText(linkMessage.getLinkInfo().url);
        } else {
            holder.mTvTitle.setText(linkMessage.getLinkInfo().url);
            holder.contentView.setText("");
        }

    }

    private void bindText(TextChatMessage text, ReplyItemViewHolder holder) {
        holder.setContentType(ContentType.TEXT, text);
        // The spannable is built by InputValidator from the raw text against this row's text view,
        // then set in place of the plain string.
        SpannableString expressionString = InputValidator.getInstance().buildSpannable(mContext, holder.textView, text.text);
        holder.textView.setText(expressionString);
    }

    /**
     * isGif picks between two areas. A GIF loads through ChatImageLoader with both the gif view
     * and its tag view, after the gif view is tagged with the message's deliveryId. A still image
     * loads into imageView.
     */
    private void bindImageOrGif(ChatVideoMessage media, ReplyItemViewHolder holder) {
        if (media.isGif) {
            holder.setContentType(ContentType.GIF, media);
            holder.gifView.setTag(media.deliveryId);
            ChatImageLoader.loadImageWithLoading(mContext, holder.gifView, holder.gifTagView, media);
        } else {
            holder.setContentType(ContentType.IMAGE, media);
            ChatImageLoader.loadChatImage(media, holder.imageView);
        }
    }

    private void bindSticker(ChatStickerMessage sticker, ReplyItemViewHolder holder) {
        holder.setContentType(ContentType.STICKER, sticker);
        // Stickers load through Glide into their own view with the ALL disk cache strategy.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(sticker.getStickerUrl()).apply(requestOptions).into(holder.stickerView);
    }

    /**
     * Only switches the row to the confirm area; nothing in this adapter sets confirmView's text.
     */
    private void bindBingConfirm(BingConfirmMessage confirm, ReplyItemViewHolder holder) {
        holder.setContentType(ContentType.BING_CONFIRM, confirm);
    }

    private void bindVoice(ChatVoiceMessage voice, ReplyItemViewHolder holder) {
        holder.setContentType(ContentType.VOICE, voice);
        // The duration is followed by a double quote, so a duration of 12 shows as 12". The icon
        // then follows the playing flag, which keeps a recycled row from showing another message's
        // state.
        holder.voiceView.setText(voice.duration + "\"");
        if (voice.playing) {
            holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop), null, null, null);
        } else {
            holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play), null, null, null);
        }

    }

    /**
     * Receives the adapter position of a long-pressed row from the handlers set in
     * bindLongClickListeners.
     */
    public interface ItemLongClickListener {
        /**
         * 长按item
         */
        void onItemLongClick(int position);
    }

    /**
     * Holds every content area a row can show. setContentType decides which one is visible and
     * whether the send-status view applies.
     */
    public static class ReplyItemViewHolder extends BaseViewHolder {

        private RelativeLayout rootLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private FrameLayout contentLayout;
        private FrameLayout gifLayout;
        private TextView confirmView;
        private TextView voiceView;
        private GifImageView gifView;
        private ImageView gifTagView;
        private ImageView imageView;
        private ImageView stickerView;
        private TextView textView;
        private RelativeLayout otherMessageLayout;
        private ImageView iconView;
        private TextView mTvTitle;
        private TextView contentView;
        private RelativeLayout progressLayout;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView infoView;
        /**
         * Passed to the send-status view each time setContentType binds a message sent by the
         * current user.
         */
        private ActivityCallback reSendListener;
        private ChatSendStatusView sendStatusView;
        private View bottomLine;


        public ReplyItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_item_root);
            avatarView = itemView.findViewById(R.id.chat_left_multipart_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            contentLayout = itemView.findViewById(R.id.fl_content);
            gifLayout = itemView.findViewById(R.id.fl_gif_message);
            confirmView = itemView.findViewById(R.id.tv_confirm);
            voiceView = itemView.findViewById(R.id.tv_bing_voice);
            gifView =  itemView.findViewById(R.id.iv_gif);
            gifTagView = itemView.findViewById(R.id.iv_tag_gif);
            imageView = itemView.findViewById(R.id.iv_image_message);
            stickerView = itemView.findViewById(R.id.iv_sticker_message);
            textView = itemView.findViewById(R.id.tv_text_message);
            otherMessageLayout = itemView.findViewById(R.id.rl_other_message);
            iconView = itemView.findViewById(R.id.tv_icon_flag);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            progressLayout = itemView.findViewById(R.id.rl_file_progress);
            progressBar = itemView.findViewById(R.id.pb_progress);
            progressText = itemView.findViewById(R.id.tv_progress);
            infoView = itemView.findViewById(R.id.tv_info);
            sendStatusView = itemView.findViewById(R.id.chat_send_status);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);
        }

        public void setReSendListener(ActivityCallback listener) {

            this.reSendListener = listener;
        }

        /**
         * Messages from the current user get the send-status view with this message and the resend
         * callback; any other sender's rows hide it. Each branch then sets the visibility of all
         * seven content views.
         */
        public void setContentType(ContentType contentType, ChatPostMessage chatPostMessage) {

            if (User.isCurrentUser(BaseApplication.appContext, chatPostMessage.from)) {
                sendStatusView.setVisibility(View.VISIBLE);
                sendStatusView.setChatPostMessage(chatPostMessage);
                sendStatusView.setReSendListener(this.reSendListener);

            } else {
                sendStatusView.hide();

            }

            if (ContentType.IMAGE == contentType) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                // The cast holds because bindImageOrGif is the only caller that passes IMAGE or
                // GIF, and it always passes a ChatVideoMessage.
                showFileProgress((ChatVideoMessage) chatPostMessage);
            } else if (ContentType.STICKER == contentType) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                stickerView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }  else if (ContentType.TEXT == contentType) {
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
            } else if (ContentType.GIF == contentType) {
                gifLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                showFileProgress((ChatVideoMessage) chatPostMessage);
            }  else if (ContentType.VOICE == contentType) {
                voiceView.setVisibility(View.VISIBLE);
                gifLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
            }  else if (ContentType.BING_CONFIRM == contentType) {
                confirmView.setVisibility(View.VISIBLE);
                voiceView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
            } else if (ContentType.MEDIA == contentType) {
                otherMessageLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                // Within MEDIA, only file messages get the progress area and info line. Links and
                // other messages have both hidden.
                if (chatPostMessage instanceof ChatFileMessage) {
                    showFileProgress((ChatFileMessage) chatPostMessage);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                }

            }
        }

        /**
         * The layout and info line are always shown. The bar and percentage appear only while a
         * send is in progress (file status SENDING and chat status Sending) or while downloading.
         * Example: DOWNLOADING at 30 shows the bar at 30 and "30%", while SENDING with any other
         * chat status hides both. equals is called on fileStatus and chatStatus, so neither may be
         * null.
         */
        public void showFileProgress(ChatVideoMessage chatPostMessage) {
            progressLayout.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            if ((chatPostMessage.fileStatus.equals(FileStatus.SENDING) && chatPostMessage.chatStatus.equals(ChatStatus.Sending))
                    || (chatPostMessage.fileStatus.equals(FileStatus.DOWNLOADING))) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setProgress(chatPostMessage.progress);
                progressText.setText(chatPostMessage.progress + "%");
            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }

        }


        /**
         * Same rule as the ChatVideoMessage overload, read from a ChatFileMessage's own
         * fileStatus, chatStatus and progress.
         */
        public void showFileProgress(ChatFileMessage chatPostMessage) {
            progressLayout.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            if ((chatPostMessage.fileStatus.equals(FileStatus.SENDING) && chatPostMessage.chatStatus.equals(ChatStatus.Sending))
                    || (chatPostMessage.fileStatus.equals(FileStatus.DOWNLOADING))) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setProgress(chatPostMessage.progress);
                progressText.setText(chatPostMessage.progress + "%");
            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Selects which content area a row shows. MEDIA is the fallback for files, links and every
     * message class that bindMessage does not test by name.
     */
    private enum ContentType {
        IMAGE, GIF, TEXT, MEDIA, VOICE, BING_CONFIRM, STICKER
    }

}
