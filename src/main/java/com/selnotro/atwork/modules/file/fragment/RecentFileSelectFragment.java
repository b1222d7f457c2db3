/*
 * Entry screen of file selection. It shows recently used files that can be ticked into the
 * activity's shared selection, an entry that opens the local folder browser and, when enabled, one
 * that opens a Dropbox picker. After the view is created, RecentFileLoader loads the recent list
 * in the background and posts message 4240; the handler then builds the adapter and shows the list
 * header. A Dropbox pick returns through onActivityResult under request code 123 and is passed
 * straight on as the activity's result, which ends the screen.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.adapter.FileListAdapter;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.loader.RecentFileLoader;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;
import com.selnotro.atwork.modules.file.listener.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

public class RecentFileSelectFragment extends BaseFileSelectFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "b";
    /**
     * activity
     */
    private FragmentSwitcher fileSelectHost;
    /**
     * 已选择文件列表
     */
    private List<FileInfo> selectedFiles;

    private RelativeLayout selectLocalFileLayout;

    private ListView recentFilesListView;

    private TextView currentFileText;

    private View lineViewUp;

    private View dividerView;

    /**
     * recent file array list for showing on list view
     */
    private List<FileInfo> recentFiles;

    /**
     * Handler for showing and send message
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The assignment inside the switch records the code for onDestroy, which removes
            // pending messages with that code.
            switch (lastMessageWhat = msg.what) {
                // recent file list loaded
                case 4240:
                    recentFiles = (List<FileInfo>) msg.obj;
                    // The header text, upper line and divider start hidden in initViews and appear
                    // only for a non-empty list.
                    if (!recentFiles.isEmpty()) {
                        currentFileText.setVisibility(View.VISIBLE);
                        lineViewUp.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    }


                    // A new adapter is built for each 4240 message instead of refreshing an
                    // existing one.
                    adapter = new FileListAdapter(mActivity, recentFiles, selectedFiles, isMultiSelectMode());
                    recentFilesListView.setAdapter(adapter);
                    break;
            }
        }
    };

    private FileListAdapter adapter;

    private int lastMessageWhat;

    private View dropboxLayout;


    private boolean showDropboxItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FileSelectActivity fileSelectActivity = (FileSelectActivity)activity;
        this.fileSelectHost = fileSelectActivity;
        // The cast needs a FileSelectActivity host, which serves both as the FragmentSwitcher and
        // as the owner of the shared selectedFiles list.
        selectedFiles = fileSelectActivity.selectedFiles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecentFiles();
    }




    @Override
    protected void initViews(View rootView) {
        selectLocalFileLayout = (RelativeLayout) rootView.findViewById(R.id.select_local_file_layout);
        selectLocalFileLayout.setOnClickListener(mOnClickListener);
        recentFilesListView = (ListView) rootView.findViewById(R.id.recent_files_listview);
        recentFilesListView.setOnItemClickListener(this);
        currentFileText = (TextView) rootView.findViewById(R.id.current_file_tv);
        lineViewUp = rootView.findViewById(R.id.lineview_up);
        dividerView = rootView.findViewById(R.id.v_common_divider);
        currentFileText.setVisibility(View.GONE);
        lineViewUp.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        dropboxLayout = rootView.findViewById(R.id.select_dropbox_file_layout);
        dropboxLayout.setOnClickListener(mOnClickListener);
    }

    private void setupRecentFiles() {
        // The load only starts here; its result arrives later through mHandler.
        RecentFileLoader.getInstance().loadRecentFiles(mHandler);

        // getArguments() must not be null, so this fragment needs an arguments bundle. The Dropbox
        // entry is shown only when both show_dropbox_item and AppState.DROPBOX_ENABLED are true.
        showDropboxItem = getArguments().getBoolean("show_dropbox_item", false);
        dropboxLayout.setVisibility(showDropboxItem && AppState.DROPBOX_ENABLED ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // recentFiles stays null until a 4240 message arrives, and the loader sends none for an
        // empty result. The position maps straight into that list.
        FileInfo selectedFile = recentFiles.get(position);

        if (null == selectedFile) {
            return;
        }

        // 当前点击项没有被选中，检测是否能加入已选项
        if (!selectedFile.isSelect && cannotSelectFile(selectedFile)) {
            return;
        }

        selectedFile.isSelect = !selectedFile.isSelect;
        FileItemLinearLayoutView childView = (FileItemLinearLayoutView) view;
        childView.setChecked(selectedFile.isSelect);

        toggleFileSelection(selectedFile);

    }


    @Override
    protected void toggleFileSelection(FileInfo file) {
        boolean isExist = false;
        for (FileInfo item : selectedFiles) {
            if (item == null) {
                continue;
            }

            // When either file has no media id, matching falls back to path (ignoring case) plus
            // type. When both have one, only the media ids are compared, ignoring case. For
            // example, two entries with the same media id but different paths count as one file.
            if (TextUtils.isEmpty(item.getMediaId()) || TextUtils.isEmpty(file.getMediaId())) {
                if (item.filePath.equalsIgnoreCase(file.filePath) && item.fileType.equals(file.fileType)) {
                    selectedFiles.remove(item);
                    ((FileSelectActivity)mActivity).onSelectedFilesChanged();
                    isExist = true;
                    // The break ends the loop right after removing, since iterating on over the
                    // changed list would throw ConcurrentModificationException on lists such as
                    // ArrayList.
                    break;
                }
            } else {
                if (item.getMediaId().equalsIgnoreCase(file.getMediaId())) {
                    selectedFiles.remove(item);
                    ((FileSelectActivity)mActivity).onSelectedFilesChanged();
                    isExist = true;
                    break;
                }
            }

        }

        if (!isExist) {
            selectedFiles.add(file);
            ((FileSelectActivity)mActivity).onSelectedFilesChanged();
        }
    }


    @Override
    protected List<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only messages with the last handled code, which is 0 if no message has been
        // handled yet.
        mHandler.removeMessages(lastMessageWhat);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled Dropbox pick, is ignored and this
        // screen stays open.
        if(Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // dropbox file selection
            case 123:
                if (data == null) {
                    return;
                }
                // The Dropbox screen's list is passed on unchanged under GET_FILE_LIST_FLAG as the
                // host's result. After finish, the slide transition is applied to the host.
                ArrayList dropboxFiles = (ArrayList) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL");
                Intent resultData = new Intent();
                resultData.putExtra("GET_FILE_LIST_FLAG", dropboxFiles);
                mActivity.setResult(Activity.RESULT_OK, resultData);

                finish();
                mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            default: break;
        }

    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_local_file_layout:
                    // Replaces this screen with a new LocalFileFragment through the host.
                    LocalFileFragment fragment = new LocalFileFragment();
                    fileSelectHost.switchFragment(fragment, LocalFileFragment.TAG);
                    break;
                case R.id.select_dropbox_file_layout:
                    Dropbox dropbox = new Dropbox();
                    // The Dropbox is owned by the logged-in user in the current domain and opened
                    // for Send. Its result comes back to onActivityResult under request code 123.
                    dropbox.mDomainId = AppState.domainId;
                    dropbox.mSourceId = AppSessionManager.getInstance().getLoginUserId(mActivity);
                    dropbox.mSourceType = Dropbox.OwnerType.User;
                    Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, DropboxBaseActivity.DropboxAction.Send, true);
                    startActivityForResult(intent, 123);
                    break;
                default:break;
            }
        }
    };
}
