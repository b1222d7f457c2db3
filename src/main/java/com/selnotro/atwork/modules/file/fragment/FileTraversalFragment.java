/*
 * Lists one kind of local file (audio or video from the media library, or downloaded documents)
 * and lets the user tick files into the activity's shared selection list. When the view is
 * created, a loading dialog appears and a single background thread fills files. Message 18 then
 * closes the dialog and hands the list to the adapter on the main thread. A click flips the file's
 * isSelect flag, updates the row's check mark, and adds the file to or removes it from
 * selectedFiles, telling the activity after each change.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.file.AudioFile;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.model.file.MediaLibrary;
import com.selnotro.atwork.infrastructure.model.file.VideoItem;
import com.selnotro.atwork.modules.file.adapter.FileListAdapter;
import com.selnotro.atwork.modules.file.adapter.LocalFolderAdapter;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;
import com.selnotro.atwork.modules.file.util.DocumentLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的文件遍历 UI，用于遍历视频、音频、下载文件的fragment
 */
public class FileTraversalFragment extends BaseFileSelectFragment {

    public static final String TAG = "c";
    /**
     * Host reference set in onAttach. It is used for the adapter, the loading dialog and the
     * selection-change callbacks.
     */
    private Activity mActivity;
    /**
     * Same list object as the activity's selectedFiles, so every add or remove made here is seen
     * by the activity and by other fragments that share it.
     */
    private List<FileInfo> selectedFiles;
    private int lastMessageWhat;
    private ListView fileListView;
    /**
     * Written on the background thread while loading and read on the main thread only after
     * message 18, which is posted once the loader methods have returned.
     */
    private List<FileInfo> files = new ArrayList<>();
    private FileListAdapter adapter;
    private ExecutorService executor;
    private LoadingDialog loadingDialog;
    private LocalFolderAdapter.FolderType fileType;

    /**
     * 具体UI遍历类型，视频、音频、下载文件
     *
     * @param type 遍历类型
     */
    public void setFileType(LocalFolderAdapter.FolderType type) {
        // Must be called before the view is created. If fileType is null, the background task
        // loads nothing and still posts message 18.
        if (null == type) {
            throw new IllegalArgumentException("invalid argument on setFileType()");
        }

        this.fileType = type;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
        // The cast needs a FileSelectActivity host; any other activity throws ClassCastException
        // here.
        selectedFiles = ((FileSelectActivity) activity).selectedFiles;
        // Prepares the media library with this activity before loadAudioFiles or loadVideoFiles
        // query it.
        MediaLibrary.getInstance().init(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_traversal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The executor must exist before refresh queues work on it. A new one is made each time
        // the view is created, because refresh shuts down the one it used.
        initExecutor();
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initViews(View rootView) {
        fileListView = (ListView) getView().findViewById(R.id.file_list_view);
        // The adapter gets the full list, the shared selection and the current mode, so it can
        // tell which listed files are already chosen.
        adapter = new FileListAdapter(mActivity, files, selectedFiles, isMultiSelectMode());
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(mItemClickListener);
    }

    private void initExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * file load from media library or file system
     */
    private void refresh() {
        // A new dialog is made on each refresh; the handler dismisses it when message 18 arrives.
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();
        executor.execute(() -> {
            // Types not listed, or none, load nothing but still post 18, leaving the list empty.
            if (null != fileType) switch (fileType) {
                case Audio:
                    loadAudioFiles();
                    break;
                case Video:
                    loadVideoFiles();
                    break;
                case DownloadFile:
                    loadDownloadFiles();
                    break;
                default:
                    break;
            }

            // 18: files loaded, show them
            mHandler.obtainMessage(18).sendToTarget();
        });
        // The executor serves this one load; its thread ends once the load is done.
        executor.shutdown();
    }

    private void loadAudioFiles() {
        for (AudioFile af : MediaLibrary.getInstance().queryAudio()) {
            if (af == null) {
                continue;
            }
            // Each non-null library entry becomes a FileInfo with type, path, title and size
            // copied across; null entries are skipped.
            FileInfo fi = new FileInfo();
            fi.fileType = FileInfo.FileType.File_Audio;
            fi.filePath = af.path;
            fi.title = af.title;
            fi.size = af.size;
            files.add(fi);
        }
    }

    private void loadVideoFiles() {
        for (VideoItem vi : MediaLibrary.getInstance().queryVideos()) {
            if (vi == null) {
                continue;
            }
            FileInfo fi = new FileInfo();
            fi.fileType = FileInfo.FileType.File_Video;
            fi.filePath = vi.videoPath;
            fi.title = vi.videoTitle;
            fi.size = vi.size;
            files.add(fi);
        }
    }

    private void loadDownloadFiles() {
        List<FileInfo> downloads = DocumentLoader.queryDownloadFiles();
        // Download entries already come as FileInfo and are appended in the order returned.
        files.addAll(downloads);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;
            switch (lastMessageWhat) {
                case 18:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    // Passes the same files list the background load filled.
                    adapter.refreshData(files);
                    break;
                case 4240:
                    // 4240 swaps in the list carried by the message, so later clicks index into
                    // that list.
                    files = (List<FileInfo>) msg.obj;
                    adapter.refreshData(files);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes files directly, so the adapter's rows must follow the order of
            // files one to one.
            FileInfo fi = files.get(position);
            if (null == fi) {
                return;
            }

            // Only adding a file is checked; a selected file can always be cleared. A true result
            // means cannotSelectFile has already dealt with the click (a toast, or in
            // single-select mode the toggle and completion), so nothing more is done here.
            if (!fi.isSelect && cannotSelectFile(fi)) {
                return;
            }

            // The flag, the row's check mark and the shared list are changed together so they stay
            // in step.
            fi.isSelect = !fi.isSelect;
            // The clicked row must be a FileItemLinearLayoutView, or this cast throws.
            FileItemLinearLayoutView childView = (FileItemLinearLayoutView) view;
            childView.setChecked(fi.isSelect);

            toggleFileSelection(fi);
        }
    };


    @Override
    protected void toggleFileSelection(FileInfo fileInfo) {
        boolean isExist = false;
        // Files match when their paths are equal ignoring case and their types are equal. The
        // first match is removed; if none matches, the file is appended. For example,
        // /sdcard/A.mp3 and /sdcard/a.mp3, both File_Audio, count as the same file.
        for (FileInfo item : selectedFiles) {
            if (item == null) {
                continue;
            }

            if (item.filePath.equalsIgnoreCase(fileInfo.filePath) && item.fileType.equals(fileInfo.fileType)) {
                selectedFiles.remove(item);
                ((FileSelectActivity)mActivity).onSelectedFilesChanged();
                isExist = true;
                // The break is needed. Going on with the for-each after removing from the list
                // would throw ConcurrentModificationException on lists such as ArrayList.
                break;
            }
        }

        if (!isExist) {
            selectedFiles.add(fileInfo);
            ((FileSelectActivity)mActivity).onSelectedFilesChanged();
        }
    }


    @Override
    protected List<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message, also an 18 that came before any was handled.
        mHandler.removeCallbacksAndMessages(null);
    }

}
