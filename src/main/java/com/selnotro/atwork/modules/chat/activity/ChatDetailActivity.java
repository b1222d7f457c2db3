/*
 * Shows one chat session found by the identifier extra. The intent factories add to that
 * identifier either a message id to jump to or a list of messages. onCreate looks up the session,
 * passes any carried messages to ChatPermissionHelper.apply and builds the views, and
 * initMessageList must run before anything that refreshes. The message list is re-read from
 * SessionManager after each send, after picker results and on the local broadcasts registered in
 * initMessageList, which onDestroy unregisters. File uploads report back through FileSender, keyed
 * by the message's deliveryId.
 */
package com.selnotro.atwork.modules.chat.activity;

import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.newmessage.model.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.chat.component.FileStatusView;
import com.selnotro.atwork.modules.chat.component.FileTransferOptions;
import com.selnotro.atwork.modules.chat.item.ItemStateHelper;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.chat.item.ChatItemViewFactory;
import com.selnotro.atwork.modules.chat.component.chat.ChatItemView;
import com.selnotro.atwork.modules.chat.component.ServiceMenuView;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.AtworkApplication;
import android.widget.ListView;
import android.widget.BaseAdapter;
import android.view.ViewGroup;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.permission.ChatPermissionHelper;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.w6s.emoji.EmojiGroupManager;
import com.w6s.emoji.EmojiLayout;
import com.w6s.emoji.EmojiSelectListener;
import com.w6s.emoji.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The chat with one session, in its plainest form: the session's name, a text field with a send
 * button, and the emoji and sticker panel under the field. A picked emoji goes into the field at
 * the cursor; a picked sticker is sent at once as a sticker message. The file and picture keys
 * open the pickers, whose picks are sent as file messages. It closes when there is no session
 * with the identifier.
 */
public class ChatDetailActivity extends FragmentActivity {

    /**
     * Required: with no session for it the activity finishes.
     */
    public static final String EXTRA_IDENTIFIER = "KEY_INTENT_SESSION_IDENTIFIER";
    public static final String EXTRA_MESSAGE_ID = "KEY_INTENT_MESSAGE_ID";
    public static final String EXTRA_MESSAGES = "KEY_INTENT_MESSAGES";

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int REQUEST_FILES = 1;
    private static final int REQUEST_IMAGES = 2;

    /**
     * Set in onCreate; every later method relies on it being non-null.
     */
    private ChatSession session;

    private EditText inputView;

    public static Intent createIntent(Context context, String identifier) {
        return new Intent(context, ChatDetailActivity.class).putExtra(EXTRA_IDENTIFIER, identifier);
    }

    /**
     * The session, into which the messages are posted as it opens.
     */
    public static Intent createIntentWithMessages(Context context, String identifier, List<ChatPostMessage> messages) {
        // The list is copied into an ArrayList so it travels as a Serializable extra; its messages
        // must be serializable too.
        return createIntent(context, identifier).putExtra(EXTRA_MESSAGES, new ArrayList<>(messages));
    }

    /**
     * Same intent as createIntent.
     */
    public static Intent newIntent(Context context, String identifier) {
        return createIntent(context, identifier);
    }

    /**
     * The session opened at one of its messages: the list shows and selects it.
     */
    public static Intent newMessageIntent(Context context, String identifier, String messageId) {
        return createIntent(context, identifier).putExtra(EXTRA_MESSAGE_ID, messageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance().getSession(getIntent().getStringExtra(EXTRA_IDENTIFIER), null);
        if (null == session) {
            // Returning before setContentView means no view is touched and no receiver is
            // registered for a missing session.
            finish();
            return;
        }
        List<ChatPostMessage> messages = (List<ChatPostMessage>) getIntent().getSerializableExtra(EXTRA_MESSAGES);
        if (null != messages) {
            // The extra is removed once read, so the messages are not taken from this intent a
            // second time.
            getIntent().removeExtra(EXTRA_MESSAGES);
            for (ChatPostMessage message : messages) {
                ChatPermissionHelper.apply(session, message);
            }
        }
        setContentView(R.layout.activity_chat_detail);
        ((TextView) findViewById(R.id.chat_detail_title)).setText(session.name);
        // This must run before sendText, sendSticker or onActivityResult can call refreshMessages,
        // because it creates messageAdapter.
        initMessageList();
        initServiceMenu();
        findViewById(R.id.chat_detail_title).setOnClickListener(v -> startActivity(ChatInfoActivity.createIntent(this, session)));
        inputView = findViewById(R.id.chat_detail_input);
        findViewById(R.id.chat_detail_send).setOnClickListener(v -> sendText());
        // The file picker also offers the drive item; its picks come back under REQUEST_FILES.
        findViewById(R.id.chat_detail_file).setOnClickListener(v -> startActivityForResult(new Intent(this, FileSelectActivity.class)
                .putExtra(FileSelectActivity.EXTRA_SHOW_DROPBOX_ITEM, true), REQUEST_FILES));
        findViewById(R.id.chat_detail_image).setOnClickListener(v -> startActivityForResult(new Intent(this, ImageSelectActivity.class), REQUEST_IMAGES));
        EmojiLayout emojiLayout = findViewById(R.id.chat_detail_emoji);
        emojiLayout.setEmotionSelectedListener(new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emojicon emoji) {
                Editable text = inputView.getText();
                // The selection ends can be reversed, or -1 when there is none. Taking the min and
                // max and clamping at 0 gives a valid range, so start 5 and end 2 replaces
                // characters 2 to 5 with the emoji.
                int start = Math.max(0, Math.min(inputView.getSelectionStart(), inputView.getSelectionEnd()));
                int end = Math.max(0, Math.max(inputView.getSelectionStart(), inputView.getSelectionEnd()));
                text.replace(start, end, emoji.getEmoji());
            }

            @Override
            public void onStickerSelected(StickerItem sticker) {
                sendSticker(sticker);
            }
        });
    }

    private void sendText() {
        String text = inputView.getText().toString();
        // Blank or whitespace-only text is not sent; other text is sent with its whitespace as
        // typed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextChatMessage message = new TextChatMessage();
        // A random UUID gives each message its own delivery id.
        message.deliveryId = UUID.randomUUID().toString();
        message.text = text;
        ChatPermissionHelper.apply(session, message);
        // The field is cleared only after the message has been handed over, so a blank field never
        // reaches apply.
        inputView.setText("");
        refreshMessages();
    }

    /**
     * The sticker's image from its group's folder, at the sticker's size in dp.
     */
    private void sendSticker(StickerItem sticker) {
        ChatStickerMessage message = new ChatStickerMessage();
        message.deliveryId = UUID.randomUUID().toString();
        // The image path is looked up from the sticker's group name and its own name.
        message.stickerUrl = EmojiGroupManager.Companion.getInstance().getImagePath(sticker.getCategory(), sticker.getName());
        message.width = sticker.getWidth();
        message.height = sticker.getHeight();
        SessionManager.getInstance().saveMessage(session, message, getString(R.string.chat_sticker_message));
        refreshMessages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, not even the list.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_FILES == requestCode) {
            for (FileInfo file : (List<FileInfo>) data.getSerializableExtra(FileSelectActivity.RESULT_FILES)) {
                // A picked file with no local path is a drive file and is sent by its media id.
                if (null == file.filePath) {
                    sendDropboxFile(file);
                } else {
                    sendFile(file.filePath);
                }
            }
        } else if (REQUEST_IMAGES == requestCode) {
            for (ImageItem image : (List<ImageItem>) data.getSerializableExtra(ImageSelectActivity.RESULT_IMAGES)) {
                sendFile(image.imagePath);
            }
        }
        // One refresh covers every file and image picked.
        refreshMessages();
    }

    /**
     * The file goes into the chat at once and is uploaded; it is posted once it has its media.
     */
    private void sendFile(String path) {
        ChatFileMessage message = new ChatFileMessage();
        message.chatSendType = ChatSendType.SENDER;
        message.filePath = path;
        message.name = new File(path).getName();
        // The name and size come from the local file at the time of sending.
        message.size = new File(path).length();
        message.fileType = FileInfo.getFileType(path);
        ChatPermissionHelper.apply(session, message);
        // The listener is added before the upload starts. The upload is keyed by the message's
        // deliveryId, the same id FileSender reports from getMsgId.
        UploadManager.addUploadListener(new FileSender(message));
        new UploadManager(this).startUpload(this, UploadManager.UPLOAD_TYPE_FILE, message.deliveryId, path, true, FileTransferOptions.DEFAULT);
    }

    /**
     * A drive file is on the server already: it goes into the chat with its media, without an upload.
     */
    private void sendDropboxFile(FileInfo file) {
        ChatFileMessage message = new ChatFileMessage();
        message.chatSendType = ChatSendType.SENDER;
        // The media already exists, so the message starts as SENDED.
        message.fileStatus = FileStatus.SENDED;
        message.mediaId = file.mediaId;
        message.name = file.title;
        message.size = file.size;
        message.fileType = file.fileType;
        ChatPermissionHelper.apply(session, message);
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages();
        }
    };

    private MessageListAdapter messageAdapter;

    /**
     * The session's messages, each in the row the ChatItemViewFactory makes for it; opened at a
     * message, the list selects it.
     */
    private void initMessageList() {
        messageAdapter = new MessageListAdapter();
        ListView listView = findViewById(R.id.chat_detail_list);
        listView.setAdapter(messageAdapter);
        refreshMessages();
        String messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        // Without a message id the loop runs zero times. If the id occurs more than once, each
        // match posts a selection and the last one wins.
        for (int i = 0; null != messageId && i < messageAdapter.messages.size(); i++) {
            if (messageId.equals(messageAdapter.messages.get(i).deliveryId)) {
                int position = i;
                listView.post(() -> listView.setSelection(position)); // once the list is in its window
            }
        }
        IntentFilter filter = new IntentFilter(ItemStateHelper.ACTION_REFRESH_ITEMS);
        filter.addAction("ROMAING_MESSAGE_RECEIVED"); // the roaming history fetched from the chat info
        // Registered only after the session was found; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    private void refreshMessages() {
        // The whole list is replaced from SessionManager on each call.
        messageAdapter.messages = SessionManager.getInstance().getMessages(session.identifier);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * A service app's chat has its menus at the bottom, with a key back to the keyboard.
     */
    private void initServiceMenu() {
        // Other session types keep the input bar, and the menu view is left untouched.
        if (SessionType.Service != session.type) {
            return;
        }
        ServiceMenuView serviceMenuView = findViewById(R.id.chat_detail_service_menu);
        View inputBar = findViewById(R.id.chat_detail_input_bar);
        serviceMenuView.setVisibility(View.VISIBLE);
        inputBar.setVisibility(View.GONE);
        serviceMenuView.setSession(session);
        serviceMenuView.setUser(AtworkApplication.getCurrentUser());
        // The session's identifier, org and name stand in for the service app.
        App app = new App();
        app.mAppId = session.identifier;
        app.mOrgId = session.orgId;
        app.mName = session.name;
        serviceMenuView.setApp(app);
        serviceMenuView.setToInputModelListener(() -> {
            serviceMenuView.setVisibility(View.GONE);
            inputBar.setVisibility(View.VISIBLE);
        });
        // A null answer leaves the menus as they were.
        AppManager.getInstance().loadServiceMenus(this, session.orgId, menus -> {
            if (null != menus) {
                serviceMenuView.setMenus(menus);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Hears a file message's upload: with its media the file is recorded as sent and the message
     * posted; a failed or cancelled upload leaves it not sent, with its detail's resend.
     */
    private static class FileSender implements UploadManager.UploadListener {

        /**
         * The same message object is updated by every callback of its upload.
         */
        private final ChatFileMessage message;

        FileSender(ChatFileMessage message) {
            this.message = message;
        }

        @Override
        public String getMsgId() {
            return message.deliveryId;
        }

        @Override
        public UploadManager.UploadStatus getUploadType() {
            return UploadManager.UploadStatus.STATUS_VIEW_FILE;
        }

        @Override
        public void onUploadSuccess(String mediaId) {
            // The media id and status are set before the record is saved and the message is
            // posted, so both see the sent file.
            message.mediaId = mediaId;
            message.fileStatus = FileStatus.SENDED;
            FileStatusView.saveFileRecord(message, false);
            ChatPermissionHelper.post(message);
        }

        @Override
        public void onUploadError(int errorCode, String errorMsg, boolean show) {
            // A cancelled upload is recorded as SEND_CANCEL; any other error code is SEND_FAIL.
            message.fileStatus = UploadManager.ERROR_CANCEL == errorCode ? FileStatus.SEND_CANCEL : FileStatus.SEND_FAIL;
            SessionManager.getInstance().markNotSent(message.deliveryId);
            ItemStateHelper.refresh();
            // The resend of the file's detail (FileStatusView) uploads it again under its key.
            UploadManager.addUploadListener(this);
        }

        @Override
        public void onUploadProgress(double progress) {
            // Progress is truncated, so 42.7 is shown as 42.
            message.progress = (int) progress;
        }
    }

    private class MessageListAdapter extends BaseAdapter {

        /**
         * Replaced as a whole by refreshMessages.
         */
        private List<ChatPostMessage> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public ChatPostMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the list is reloaded.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every type from getItemViewType to lie between 0 and this count
            // minus one, so the count must exceed every type ChatItemViewFactory returns.
            return 45;
        }

        @Override
        public int getItemViewType(int position) {
            int type = ChatItemViewFactory.getItemViewType(getItem(position));
            // A -1 from the factory becomes IGNORE_ITEM_VIEW_TYPE, which ListView does not
            // recycle.
            return -1 == type ? IGNORE_ITEM_VIEW_TYPE : type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatPostMessage message = getItem(position);
            // A recycled view is reused only when it is a ChatItemView and the row's type is not
            // ignored; ListView hands back only views of the same type. Otherwise the factory
            // builds a new row.
            View view = convertView instanceof ChatItemView && IGNORE_ITEM_VIEW_TYPE != getItemViewType(position) ? convertView
                    : ChatItemViewFactory.createItemView(ChatDetailActivity.this, message, session);
            // When the factory has no view for the message, an empty View takes its place.
            if (null == view) {
                return new View(ChatDetailActivity.this);
            }
            // Only ChatItemViews are bound to the session and the message.
            if (view instanceof ChatItemView) {
                ((ChatItemView) view).bind(session, message);
            }
            return view;
        }
    }
}
