/*
 * Shows one chat file message full-screen: its icon, name, size, expiry, transfer progress and the
 * actions that fit its state (download, resend, cancel, open, preview online, forward, save to
 * Dropbox). setChatMessage binds the message, works out whether a transfer is already running and
 * registers upload or download callbacks with UploadManager under the key from getKeyDeliveryId.
 * Those callbacks and the click handlers change the message's fileStatus and chatStatus, persist
 * it through saveMessageToDb, refresh the chat list through updateMessageUi, and redraw through
 * refreshView. refreshView is the one place that turns the current status into which buttons,
 * labels and progress are visible.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.foreverht.db.service.file.FileDbService;
import com.foreverht.webview.WebViewHelper;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.api.sdk.media.MediaTarget;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.appservice.DiscussionService;
import com.selnotro.atwork.appservice.DropboxService;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.FileBrowser;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.model.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMultiPartMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.FileManager;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.modules.bing.helper.BingStateHelper;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.modules.chat.activity.FileDetailActivity;
import com.selnotro.atwork.modules.chat.item.ItemStateHelper;
import com.selnotro.atwork.modules.chat.item.ItemUpdater;
import com.selnotro.atwork.modules.chat.permission.ChatPermissionHelper;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewAdapter;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.util.FileIconHelper;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.voip.util.VoipUtil;
import com.selnotro.atwork.utils.FileSizeUtil;
import com.selnotro.atwork.utils.IntentUtils;
import com.selnotro.atwork.utils.FileOpenUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs an Activity rather than a plain Context because it starts activities for a result, changes
 * the requested screen orientation and owns a LoadingDialog. setChatMessage must run before the
 * view is used, since every handler and refresh reads chatMessage.
 */
public class FileStatusView extends LinearLayout {

    private Activity mActivity;
    private String chatId;
    private ChatFileMessage chatMessage;
    private ChatMultiPartMessage parentMessage;
    private View fileDetailGroup;
    private View buttonGroup;
    private View previewGroup;
    private ImageView mIconView;
    private TextView fileNameView;
    private TextView reSendView;
    private TextView openLocalView;
    private TextView openWithOthersView;
    private TextView downloadingLabel;
    private TextView downloadTextView;
    private ProgressBar progressBar;
    private ImageView cancelView;
    private View downloadProgressView;
    private View watermarkView;
    private TextView previewTipView;
    private TextView previewOnlineView;
    private LoadingDialog loadingDialog;
    private PreviewAdapter previewAdapter;
    private List<String> previewPaths;
    /**
     * Set in setChatMessage when UploadManager already reports an upload under this message's key.
     * While true, the view shows progress whatever fileStatus says, and a finished download is
     * moved from tmpDownloadPath onto filePath.
     */
    private boolean isTransferring;
    private ViewPagerFixed previewPager;
    private ImageView moreButton;
    private TextView overdueTimeView;
    private TextView overdueHintView;

    /**
     * Resolved once, when the class loads, from the application context, and shared by every
     * instance.
     */
    private static String reDownloadText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
    private static String openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
    private static String previewText = AtworkApplication.appContext.getResources().getString(R.string.preview);
    private static String reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
    private static String reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
    private static String fileTitleText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
    private static String downloadingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
    private static String sendingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
    /**
     * initViews must run before bindClickListeners because the listeners are set on the views it
     * looks up. mActivity is assigned first because initViews builds the LoadingDialog from it.
     */
    public FileStatusView(Activity activity) {
        super(activity);
        setOrientation(LinearLayout.VERTICAL);
        mActivity = activity;
        initViews();
        bindClickListeners();
    }
    /**
     * The labels are static and shared by every instance. They are reloaded here so a language
     * change shows up on return.
     */
    public void onResume(){
        reDownloadText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
        openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
        previewText = AtworkApplication.appContext.getResources().getString(R.string.preview);
        reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
        reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        fileTitleText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
        downloadingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
        sendingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
    }
    /**
     * Receives download events for this message; UploadManager matches it by the key that getMsgId
     * returns.
     */
    public class DownloadCallback implements UploadManager.DownloadListener {
        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        @Override
        public void onDownloadSuccess() {
            // A transfer that was already running wrote into tmpDownloadPath. The old file at
            // filePath is deleted first so the temporary file can be renamed onto its path.
            if (isTransferring) {
                isTransferring = false;
                File destination = new File(chatMessage.filePath);
                File copy = new File(chatMessage.tmpDownloadPath);
                destination.delete();
                copy.renameTo(destination);
            }
            // Only a message still marked DOWNLOADING is promoted. Its path is recomputed as
            // download dir plus bare file name, and it is marked DOWNLOADED and Sended before it
            // is persisted.
            if (FileStatus.DOWNLOADING.equals(chatMessage.fileStatus)) {
                chatMessage.filePath = getDownloadFilePath();
                chatMessage.fileStatus = FileStatus.DOWNLOADED;
                chatMessage.chatStatus = ChatStatus.Sended;
                saveMessageToDb();
            }
            // Deregistered before the refresh so later events for the same key no longer reach
            // this instance.
            UploadManager.removeDownloadListener(this);
            saveFileRecord(chatMessage, true);
            refreshView();
            refreshAfterStatusChange();
            ChatPermissionHelper.recordMessage(chatMessage);
        }


        @Override
        public void onDownloadError(int errorCode, String errorMsg, boolean show) {
            // A user cancel ends quietly; any other error shows a toast.
            if (errorCode != UploadManager.ERROR_CANCEL) {
                ToastUtil.showToast(getResources().getString(R.string.download_file_fail));
            }
            // While a running transfer is only being watched, the flag is cleared and the message
            // status is neither changed nor saved.
            if (isTransferring) {
                isTransferring = false;
            } else {
                // A message that is still sending falls back to Not_Send. A cancel leaves it
                // NOT_DOWNLOAD and any other error leaves it DOWNLOAD_FAIL.
                if (ChatStatus.Sending.equals(chatMessage.chatStatus)) {
                    if (errorCode == UploadManager.ERROR_CANCEL) {
                        chatMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                    } else {
                        chatMessage.fileStatus = FileStatus.DOWNLOAD_FAIL;
                    }
                    chatMessage.chatStatus = ChatStatus.Not_Send;
                }
                // A file already sent (a received one) falls back the same way; the message is
                // saved with the status it now has.
                if (FileStatus.DOWNLOADING.equals(chatMessage.fileStatus)) {
                    chatMessage.fileStatus = errorCode == UploadManager.ERROR_CANCEL ? FileStatus.NOT_DOWNLOAD : FileStatus.DOWNLOAD_FAIL;
                }
                saveMessageToDb();
            }
            UploadManager.removeDownloadListener(this);
            // With show false the status is still saved above, but the screen is not redrawn.
            if (show) {
                refreshView();
            }
        }

        @Override
        public void onDownloadProgress(double progress) {
            // Progress is truncated to a whole percent, so 42.9 becomes 42. Unlike upload
            // progress, the chat list item is refreshed as well.
            chatMessage.progress = (int) progress;
            updateMessageUi();
            refreshView();
        }
    }

    /**
     * Records the local file in the file database. If FileEntry cannot build a FileInfo for
     * filePath, nothing is saved. isDownload is set to 1 only for downloads; uploads keep the
     * FileInfo default.
     */
    public static void saveFileRecord(ChatFileMessage chatMessage, boolean isDownload) {
        FileBrowser.FileEntry fileEntry = new FileBrowser.FileEntry(chatMessage.filePath);
        FileInfo fileInfo = fileEntry.toFileInfo(fileEntry);
        if (fileInfo == null) {
            return;
        }
        fileInfo.from = chatMessage.from;
        fileInfo.to = chatMessage.to;
        fileInfo.mediaId = chatMessage.mediaId;
        if (isDownload) {
            fileInfo.isDownload = 1;
        }
        FileDbService.getInstance().saveFileInfo(fileInfo);
    }

    /**
     * Receives upload events for this message. Its type matches the STATUS_VIEW_FILE status that
     * bindSendingListener binds under the same key.
     */
    public class UploadCallback implements UploadManager.UploadListener {

        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        @Override
        public UploadManager.UploadStatus getUploadType() {
            return UploadManager.UploadStatus.STATUS_VIEW_FILE;
        }

        @Override
        public void onUploadSuccess(String mediaId) {
            // The returned mediaId is what later downloads, online previews and Dropbox saves use.
            // Only fileStatus changes here; chatStatus is left as it is.
            chatMessage.mediaId = mediaId;
            chatMessage.fileStatus = FileStatus.SENDED;
            refreshView();
            saveFileRecord(chatMessage, false);
            refreshAfterStatusChange();
        }

        @Override
        public void onUploadError(int errorCode, String errorMsg, boolean show) {
            // A real error shows a toast, marks the file SEND_FAIL and drops the stored upload
            // status for the key. A cancel marks it SEND_CANCEL and keeps that status. A message
            // already Sended keeps its fileStatus in both cases.
            if (errorCode != UploadManager.ERROR_CANCEL) {
                ToastUtil.showToast(getResources().getString(R.string.upload_file_error));
                if (!ChatStatus.Sended.equals(chatMessage.chatStatus)) {
                    chatMessage.fileStatus = FileStatus.SEND_FAIL;
                }
                UploadManager.removeStatus(getMsgId());
            } else {
                if (!ChatStatus.Sended.equals(chatMessage.chatStatus)) {
                    chatMessage.fileStatus = FileStatus.SEND_CANCEL;
                }
            }
            // A message that was already delivered keeps Sended, so a failed re-upload does not
            // demote it.
            if (!ChatStatus.Sended.equals(chatMessage.chatStatus)) {
                chatMessage.chatStatus = ChatStatus.Not_Send;
            }
            // Only with show true is the session told the message is unsent and the change
            // persisted and pushed to the chat list.
            if (show) {
                refreshView();
                SessionManager.getInstance().markNotSent(getKeyDeliveryId());
                refreshAfterStatusChange();
            }
        }

        @Override
        public void onUploadProgress(double progress) {
            // Only this view is redrawn; the chat list item is not refreshed on upload progress.
            chatMessage.progress = (int) progress;
            refreshView();
        }
    }


    /**
     * Registers a fresh UploadCallback only while the file is SENDING. startSending therefore sets
     * that status before calling this.
     */
    private void bindSendingListener() {
        if (FileStatus.SENDING.equals(chatMessage.fileStatus)) {
            UploadManager.bindStatus(getKeyDeliveryId(), UploadManager.UploadStatus.STATUS_VIEW_FILE);
            UploadManager.addUploadListener(new UploadCallback());
        }
    }

    /**
     * Registers only while a download is in progress or a running transfer was found. The stored
     * status for the key is cleared first.
     */
    private void bindDownloadListener() {
        if (FileStatus.DOWNLOADING.equals(chatMessage.fileStatus) || isTransferring) {
            UploadManager.clearStatus(getKeyDeliveryId());
            UploadManager.addDownloadListener(new DownloadCallback());
        }
    }

    private void bindClickListeners() {
        openLocalView.setOnClickListener((view) -> openLocal());

        moreButton.setOnClickListener((view) -> {
            PopUpView popUpView = new PopUpView(getContext());
            // The third argument is the index handed back to the click listener: 0 for forwarding
            // and 1 for saving to Dropbox. The Dropbox entry exists only when the feature is
            // enabled.
            popUpView.addItem(R.mipmap.icon_share, R.string.forwarding_item, 0);
            if (AppState.DROPBOX_ENABLED) {
                addSaveToDropboxItem(popUpView);
            }
            popUpView.setPopItemOnClickListener((title, index) -> {
                // Forwarding is matched by its title text, while Dropbox is matched by index 1.
                if (title.equals(getResources().getString(R.string.forwarding_item))) {
                    // The message is the only item in the list. It goes to the user picker set to
                    // forward item by item and to send as one message.
                    List customNews = new ArrayList<>();
                    customNews.add(chatMessage);
                    UserSelectControlAction action = new UserSelectControlAction();
                    action.setSelectMode(UserSelectActivity.SelectMode.SEND_MESSAGES);
                    action.setSendMode(UserSelectActivity.SendMode.FORWARDS_ITEM_BY_ITEM);
                    action.setSendAsOneMessage(true);
                    action.setPostItems(customNews);

                    Intent intent = UserSelectActivity.createIntent(getContext(), action);
                    getContext().startActivity(intent);
                }
                if (index == 1) {
                    Dropbox dropbox = Dropbox.fromChatFile(mActivity, chatMessage);
                    Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, chatMessage);
                    // The result returns to the hosting activity under REQUEST_SAVE_TO_DROPBOX,
                    // not to this view.
                    mActivity.startActivityForResult(intent, FileDetailActivity.REQUEST_SAVE_TO_DROPBOX);
                }
                popUpView.dismiss();
            });
            popUpView.show(moreButton);
        });

        // The same button means resend or download; updateButtonsByStatus sets its label.
        // Send-side statuses restart the upload and broadcast "add_sending_listener" with the
        // message. Failed, cancelled or unstarted downloads and SENDED start a download, and any
        // other status does nothing.
        reSendView.setOnClickListener((view) -> {
            FileStatus fileStatus = chatMessage.fileStatus;
            if (FileStatus.SEND_CANCEL.equals(fileStatus) || FileStatus.SEND_FAIL.equals(fileStatus)
                    || FileStatus.NOT_SENT.equals(fileStatus)) {
                startSending();
                this.refreshView();
                Intent intent = new Intent("add_sending_listener");
                intent.putExtra("bundle_file_message", chatMessage);
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
            } else if (FileStatus.DOWNLOAD_CANCEL.equals(fileStatus) || FileStatus.DOWNLOAD_FAIL.equals(fileStatus)
                    || FileStatus.NOT_DOWNLOAD.equals(fileStatus) || FileStatus.SENDED.equals(fileStatus)) {
                startDownload();
                this.refreshView();
            }
        });

        openWithOthersView.setOnClickListener((view) -> {
            if (StringUtil.isBlank(chatMessage.filePath)) {
                return;
            }
            // The extension test ignores case, so "Setup.APK" also takes the APK path.
            if (chatMessage.filePath.toLowerCase().endsWith(".apk")) {
                openApk();
            } else {
                if (VoipUtil.isInVoipMeeting()
                        && (FileInfo.FileType.File_Audio == chatMessage.fileType || FileInfo.FileType.File_Video == chatMessage.fileType)) {
                    //has active meeting, forbid to play audio or video
                    ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                    return;
                }
                openFile();
            }
        });

        // The status change is chosen by direction after the user confirms. A receiver's
        // DOWNLOADING becomes NOT_DOWNLOAD; a sender's message returns to SENDED if it was
        // delivered and otherwise becomes SEND_CANCEL and Not_Send. While a running transfer is
        // only being watched, the status is left alone. cancelUpload is called for the key in
        // every case.
        cancelView.setOnClickListener((view) -> {
            new ConfirmDialog(getContext(), ConfirmDialog.DialogStyle.SIMPLE)
                    .setContent(R.string.cancel_file_transfer)
                    .setConfirmListener((showDialog) -> {
                        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
                        if (ChatSendType.RECEIVER.equals(chatMessage.chatSendType) || chatMessage.chatSendType == null) {
                            if (!isTransferring) {
                                if (FileStatus.DOWNLOADING.equals(chatMessage.fileStatus)) {
                                    chatMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                                    refreshAfterStatusChange();
                                }
                            }
                        } else if (ChatSendType.SENDER.equals(chatMessage.chatSendType)) {
                            if (!isTransferring) {
                                if (ChatStatus.Sended.equals(chatMessage.chatStatus)) {
                                    chatMessage.fileStatus = FileStatus.SENDED;
                                } else {
                                    chatMessage.fileStatus = FileStatus.SEND_CANCEL;
                                    chatMessage.chatStatus = ChatStatus.Not_Send;
                                }
                                refreshAfterStatusChange();
                            }
                        }
                        uploadManager.cancelUpload(getKeyDeliveryId());
                        refreshView();
                    }).show();

        });

        previewOnlineView.setOnClickListener((view) -> {
            loadingDialog.show();
            // Preview pages come from the file's mediaId and type. An empty list closes the dialog
            // and shows nothing.
            DropboxService.getInstance().fetchPreviewPaths(mActivity, chatMessage.mediaId, chatMessage.fileType.getString(), new DropboxApi.ResultCallback() {
                @Override
                public void onSuccess(List<String> paths) {
                    loadingDialog.dismiss();

                    if (CollectionUtil.isEmpty(paths)) {
                        return;
                    }

                    showPreview(paths);

                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    // Error code 202401 gets the conversion-failed message; every other failure is
                    // reported as a network error.
                    if (errorCode == 202401) {
                        ToastUtil.showToast(R.string.file_transform_fail);
                        return;
                    }
                    ToastUtil.showToast(R.string.dropbox_network_error);
                }
            });

        });
    }

    /**
     * In a discussion, the Dropbox entry appears only if the discussion allows saving files or the
     * account is an admin. When chatId matches no discussion, the entry is always added.
     */
    private void addSaveToDropboxItem(PopUpView popUpView) {
        Discussion discussion = DiscussionService.getInstance().getDiscussion(mActivity, chatId);

        if (null != discussion) {
            if (discussion.canSaveFiles() || AccountManager.getInstance().isAdmin()) {
                popUpView.addItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
            }

            return;

        }

        popUpView.addItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);

    }


    /**
     * Replaces the file details with the preview pager. Rotation is unlocked only when the app
     * allows it, and the watermark is drawn only when enabled for the account. Each call builds a
     * new adapter over the new paths.
     */
    private void showPreview(List<String> paths) {
        if (AppState.ALLOW_PREVIEW_ROTATION) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        }

        //水印相关添加
        if (AccountManager.getInstance().isWatermarkEnabled()) {
            WatermarkHelper.addWatermark(mActivity, watermarkView, chatId);
        }

        previewPager.setVisibility(VISIBLE);
        fileDetailGroup.setVisibility(GONE);

        previewPaths = paths;
        previewAdapter = null;
        previewAdapter = new PreviewAdapter(mActivity, previewPaths);
        previewPager.setAdapter(previewAdapter);
    }

    /**
     * FileOpener is handed the stored path and calls back with the path to open, which is passed
     * on with the file's type so a matching app can be chosen.
     */
    private void openFile() {
        FileOpener.getInstance().open(chatMessage.filePath, false, (path) -> {
            IntentUtils.openFile(getContext(), path, chatMessage.fileType.getFileType());
        });
    }

    private void openLocal() {
        FileOpener.getInstance().open(chatMessage.filePath, false, (path) -> FileOpenUtil.openLocal(getContext(), path));
    }

    private void openApk() {
        FileOpener.getInstance().open(chatMessage.filePath, false, (path) -> IntentUtils.openApk(getContext(), path));
    }

    /**
     * Persists first, then refreshes the list, so the refreshed item reflects the saved status.
     */
    private void refreshAfterStatusChange() {
        saveMessageToDb();
        updateMessageUi();
    }

    /**
     * Bing messages refresh the Bing state; all others refresh the chat item state.
     */
    private void updateMessageUi() {
        if (null != chatMessage && chatMessage.isBingMessage()) {
            BingStateHelper.refreshBingState();
            return;
        }
        ItemStateHelper.refresh();
    }

    /**
     * A standalone message is updated through the Bing or chat search manager by its kind. A part
     * of a multi-part message is written back through its parent.
     */
    private void saveMessageToDb() {
        if (parentMessage == null) {
            if (chatMessage.isBingMessage()) {
                BingSearchManager.getInstance().updateMessage(AtworkApplication.appContext, chatMessage);
            } else {
                ChatSearchManager.getInstance().updateMessage(AtworkApplication.appContext, chatMessage);
            }
        } else {
            ItemUpdater.updateItem(AtworkApplication.appContext, parentMessage, chatMessage);
        }
    }

    /**
     * The status is set to SENDING after the upload starts and before bindSendingListener, which
     * registers its callback only in that status.
     */
    private void startSending() {
        chatMessage.progress = 0;
        new UploadManager(AtworkApplication.appContext).startUpload(getContext(), UploadManager.UPLOAD_TYPE_FILE, getKeyDeliveryId(), chatMessage.filePath, true, FileTransferOptions.DEFAULT);
        chatMessage.fileStatus = FileStatus.SENDING;
        chatMessage.chatStatus = ChatStatus.Sending;
        refreshAfterStatusChange();
        bindSendingListener();
    }

    /**
     * Without a mediaId the download is refused with a toast. DOWNLOADING is set before
     * bindDownloadListener, which registers only in that status. filePath is pointed at the
     * download dir just before the transfer starts.
     */
    private void startDownload() {
        if (isDownloadBlocked()) return;
        chatMessage.progress = 0;
        chatMessage.fileStatus = FileStatus.DOWNLOADING;
        refreshView();
        refreshAfterStatusChange();
        bindDownloadListener();
        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
        chatMessage.filePath = getDownloadFilePath();
        uploadManager.startDownload(chatMessage.mediaId, getKeyDeliveryId(), chatMessage.filePath, MediaTarget.Category.FILE);
    }

    /**
     * Only the last path segment of the name is kept. For example, "docs/report.pdf" becomes the
     * download dir followed by "report.pdf".
     */
    private String getDownloadFilePath() {
        String fileName = chatMessage.name == null ? null : new File(chatMessage.name).getName();
        return FileManager.getInstance().getDownloadDir(mActivity) + fileName;
    }

    private boolean isDownloadBlocked() {
        if (chatMessage.mediaId == null) {
            ToastUtil.showToast(getResources().getString(R.string.not_allowed_download));
            return true;
        }
        return false;
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout to it.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_file_transfer, this);
        mIconView = (ImageView) view.findViewById(R.id.file_transfer_file_icon);
        fileNameView = (TextView) view.findViewById(R.id.file_transfer_file_name);
        reSendView = (TextView) view.findViewById(R.id.file_transfer_re_send);
        openLocalView = (TextView) view.findViewById(R.id.file_transfer_open_local);
        openWithOthersView = (TextView) view.findViewById(R.id.file_transfer_open_with_others);
        downloadingLabel = (TextView) view.findViewById(R.id.tv_label_downloading);
        downloadTextView = (TextView) view.findViewById(R.id.file_transfer_download_text);
        progressBar = (ProgressBar) view.findViewById(R.id.file_transfer_download_progress);
        downloadProgressView = view.findViewById(R.id.file_transfer_download_progress_view);
        cancelView = (ImageView) view.findViewById(R.id.file_transfer_cancel);
        TextView titleView = ((TextView) view.findViewById(R.id.title_bar_chat_detail_name));
        titleView.setText(fileTitleText);

        moreButton = (ImageView) view.findViewById(R.id.title_bar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_more_dark);
        fileDetailGroup = view.findViewById(R.id.file_detail_group);
        buttonGroup = view.findViewById(R.id.button_group);
        previewOnlineView = (TextView) view.findViewById(R.id.preview_online);
        previewGroup = view.findViewById(R.id.file_prieview_group);
        previewTipView = (TextView) view.findViewById(R.id.is_support_preview_online);
        previewPager = (ViewPagerFixed) view.findViewById(R.id.preview_file_pager);
        loadingDialog = new LoadingDialog(mActivity);

        watermarkView = view.findViewById(R.id.watermark_view);

        overdueTimeView = (TextView) view.findViewById(R.id.overdue_time);
        overdueHintView = (TextView) view.findViewById(R.id.overdue_time_hint);
    }

    /**
     * An expiredTime above 0 means the file has an expiry date. The date is shown only while the
     * file is neither downloaded nor openable in-app. The expired hint and the preview group
     * depend on the same openable check, and the more menu is hidden for restricted accounts or
     * expired files.
     */
    private void updateOverdueViews() {

        boolean hasOverdueTime = chatMessage.expiredTime > 0;

        boolean isRestricted = AccountManager.getInstance().isRestricted();

        boolean isExpired = TimeUtil.isAfter(TimeUtil.getNow(), chatMessage.expiredTime);


        int visibleOverdueTimeState = hasOverdueTime && !shouldShowOpenLocal() && !isFileDownloaded() ? VISIBLE : GONE;
        overdueTimeView.setVisibility(visibleOverdueTimeState);
        overdueTimeView.setText(AtworkApplication.getResourceString(R.string.file_expires, TimeUtils.getTimeString(chatMessage.expiredTime, "yyyy-MM-dd")));

        overdueHintView.setVisibility(((!shouldShowOpenLocal() && isExpired) ? View.VISIBLE : View.GONE));

        if (FileOpenUtil.canPreview(chatMessage.fileType)) {
            previewTipView.setText(AtworkApplication.getResourceString(R.string.preview_tip));
        } else {
            previewTipView.setText(AtworkApplication.getResourceString(R.string.not_support_preview_online));
        }
        previewOnlineView.setVisibility((FileOpenUtil.canPreview(chatMessage.fileType)) ? View.VISIBLE : View.GONE);
        previewGroup.setVisibility((!shouldShowOpenLocal() && !isExpired) ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(((isRestricted || isExpired) ? View.GONE : View.VISIBLE));
    }

    /**
     * In-app opening needs a usable WebView, a file type it can open, the file present on disk and
     * an unrestricted account; any one missing hides it.
     */
    private boolean shouldShowOpenLocal() {
        if (!WebViewHelper.isAvailable()) {
            return false;
        }
        if (!FileOpenUtil.canOpenLocal(chatMessage.filePath)) {
            return false;
        }
        if (!isFileDownloaded()) {
            return false;
        }
        if (AccountManager.getInstance().isRestricted()) {
            return false;
        }
        return true;
    }

    /**
     * Opening with other apps is off when the app forbids it or the account is restricted.
     */
    private boolean shouldShowOpenWithOthers() {
        if (AppState.FORBID_OPEN_WITH_OTHER_APP) {
            return false;
        }

        if (AccountManager.getInstance().isRestricted()) {
            return false;
        }

        return true;
    }

    /**
     * Buttons are set from the status first, then the expiry views, icon, shortened name and
     * progress.
     */
    private void refreshView() {
        updateButtonsByStatus();
        updateOverdueViews();
        mIconView.setImageResource(FileIconHelper.getIcon(chatMessage));
        fileNameView.setText(StringUtil.ellipsize(chatMessage.name, 40, 10, 18, 15));
        updateProgressView();
    }

    /**
     * The transferred byte count is derived from the percentage. For example, size 2,000,000 at
     * progress 25 gives 500,000.
     */
    void updateProgressView() {
        if (FileStatus.SENDING.equals(chatMessage.fileStatus) || FileStatus.DOWNLOADING.equals(chatMessage.fileStatus) || isTransferring) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(chatMessage.progress);
            updateProgressText(chatMessage.size * chatMessage.progress / 100);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Any state other than SENDING, including a watched transfer, is labelled as downloading. The
     * text reads "(done/total)" in formatted sizes.
     */
    private void updateProgressText(long downloadedSize) {
        StringBuffer sb = new StringBuffer();
        if (FileStatus.SENDING.equals(chatMessage.fileStatus)) {
            downloadingLabel.setText(sendingText);
        } else {
            downloadingLabel.setText(downloadingText);
        }
        sb.append("(" + FileSizeUtil.formatFileSize(downloadedSize) + "/" + FileSizeUtil.formatFileSize(chatMessage.size) + ")");
        downloadTextView.setText(sb.toString());
    }

    /**
     * Three separate checks run in turn, and a later one can override an earlier one. For example,
     * SENDED with no local file is handled in both the first and third checks. A null status is
     * defaulted to NOT_DOWNLOAD and the method returns with the buttons unchanged until the next
     * refresh.
     */
    private void updateButtonsByStatus() {
        if (chatMessage.fileStatus == null) {
            chatMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
            return;
        }
        if (chatMessage.fileStatus.equals(FileStatus.DOWNLOADING) || isTransferring) {
            // downloading
            downloadProgressView.setVisibility(VISIBLE);
            hideOpenButtons();
            hideReSendButton();
            return;
        } else if (chatMessage.fileStatus.equals(FileStatus.NOT_DOWNLOAD) || chatMessage.fileStatus.equals(FileStatus.DOWNLOAD_FAIL) ||
                (chatMessage.fileStatus.equals(FileStatus.SENDED) && !isFileDownloaded())) {
            // not download
            downloadProgressView.setVisibility(GONE);
            hideOpenButtons();
            showReSendButton();
            reSendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), FileSizeUtil.formatFileSize(chatMessage.size)));
        } else if (FileStatus.DOWNLOAD_CANCEL.equals(chatMessage.fileStatus)) {
            downloadProgressView.setVisibility(GONE);
            hideOpenButtons();
            showReSendButton();
            reSendView.setText(reDownloadText);
        }

        // A DOWNLOADED message whose file is gone from disk offers the download again instead of
        // the open buttons.
        if (chatMessage.fileStatus.equals(FileStatus.DOWNLOADED)) {
            if (!isFileDownloaded()) {
                downloadProgressView.setVisibility(GONE);
                hideOpenButtons();
                showReSendButton();
                reSendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), FileSizeUtil.formatFileSize(chatMessage.size)));
            } else {
                // has downloaded
                downloadProgressView.setVisibility(GONE);
                hideReSendButton();
                showOpenButtons();
            }
        } else if (FileStatus.SEND_CANCEL.equals(chatMessage.fileStatus)) {
            downloadProgressView.setVisibility(GONE);
            hideOpenButtons();
            showReSendButton();
            reSendView.setText(reSendCancelText);
        }

        if (chatMessage.fileStatus.equals(FileStatus.NOT_SENT) || chatMessage.fileStatus.equals(FileStatus.SEND_FAIL)) {
            // send fail
            downloadProgressView.setVisibility(GONE);
            hideOpenButtons();
            showReSendButton();
            reSendView.setText(reSendText);
        } else if (chatMessage.fileStatus.equals(FileStatus.SENDING)) {
            // sending
            downloadProgressView.setVisibility(VISIBLE);
            hideOpenButtons();
            hideReSendButton();
        } else if (chatMessage.fileStatus.equals(FileStatus.SENDED)) {
            // has sended
            if (!isFileDownloaded()) {
                downloadProgressView.setVisibility(GONE);
                hideOpenButtons();
                showReSendButton();
                reSendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), FileSizeUtil.formatFileSize(chatMessage.size)));
            } else {
                // has downloaded
                downloadProgressView.setVisibility(GONE);
                showOpenButtons();
                hideReSendButton();
            }
        }
    }

    /**
     * For restricted accounts or expired files the button's visibility is left as it was, not
     * hidden.
     */
    private void showReSendButton() {
        if (AccountManager.getInstance().isRestricted()) return;
        boolean isExpired = TimeUtil.isAfter(TimeUtil.getNow(), chatMessage.expiredTime);
        if (isExpired) {
            return;
        }
        reSendView.setVisibility(VISIBLE);
    }

    private void hideReSendButton() {
        reSendView.setVisibility(GONE);
    }

    private void hideOpenButtons() {
        openWithOthersView.setVisibility(GONE);
        openLocalView.setVisibility(View.GONE);
    }

    /**
     * Each button is shown on its own check; one that fails its check keeps its current
     * visibility.
     */
    private void showOpenButtons() {
        if (shouldShowOpenWithOthers()) {
            openWithOthersView.setText(openWithOthersText);
            openWithOthersView.setVisibility(VISIBLE);
        }
        if (shouldShowOpenLocal()) {
            openLocalView.setText(previewText);
            openLocalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloaded means the file exists at filePath on disk, whatever the stored status says.
     */
    private boolean isFileDownloaded() {
        if (TextUtils.isEmpty(chatMessage.filePath)) {
            return false;
        }

        File file = new File(chatMessage.filePath);
        return file.exists();
    }

    /**
     * localId becomes chatId, which is used for the discussion lookup and the watermark. Listeners
     * are bound before the first refresh so ongoing transfers report into this view.
     */
    public void setChatMessage(String localId, ChatFileMessage chatMessage, ChatMultiPartMessage parentMessage) {
        this.chatId = localId;
        this.chatMessage = chatMessage;
        this.parentMessage = parentMessage;
        // The upload check uses the same key as the uploads (getKeyDeliveryId).
        isTransferring = UploadManager.isUploading(getKeyDeliveryId());
        bindSendingListener();
        bindDownloadListener();
        refreshView();
        updateOverdueViews();
    }

    /**
     * Parts of a multi-part message join the parent and child delivery ids. For example, "p1" and
     * "c9" give "p1_c9", so parts of one parent get separate keys.
     */
    private String getKeyDeliveryId() {
        if (parentMessage != null) {
            return parentMessage.deliveryId + "_" + chatMessage.deliveryId;
        }
        return chatMessage.deliveryId;
    }
}
