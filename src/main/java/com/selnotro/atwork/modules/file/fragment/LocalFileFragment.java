/*
 * Shows the kinds of local folder to pick from and opens the matching picker for the one tapped.
 * When the view is created, image, audio and video counts are gathered on a background thread, and
 * message 4097 hands them to the folder adapter on the main thread. A tap on Image opens
 * ImageSelectFragment. Phone storage or SD card opens a StorageFolderFragment with a root path.
 * Any other type opens a FileTraversalFragment for that type. Each new screen is shown through the
 * host's switchFragment.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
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
import com.selnotro.atwork.infrastructure.model.file.MediaLibrary;
import com.selnotro.atwork.modules.file.adapter.LocalFolderAdapter;
import com.selnotro.atwork.modules.file.adapter.LocalFolderAdapter.FolderType;
import com.selnotro.atwork.modules.file.listener.FragmentSwitcher;
import com.selnotro.atwork.modules.image.select.ImageSelectFragment;
import com.selnotro.atwork.support.BaseFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从本地选择文件的界面
 */
public class LocalFileFragment extends BaseFragment {

    public static final String TAG = "e";

    private Activity mActivity;

    private ListView mListView;

    private LocalFolderAdapter folderAdapter;

    private LoadingDialog loadingDialog;

    /**
     * activity
     */
    private FragmentSwitcher fileSelectHost;

    /**
     * file counts, according to the type of folder
     */
    private int[] fileCounts = new int[6];


    private ExecutorService executor;

    private int lastMessageWhat;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
        // The host must implement FragmentSwitcher, or this cast throws ClassCastException.
        this.fileSelectHost = (FragmentSwitcher)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadStorageInfo();
    }


    @Override
    protected void initViews(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.local_file_folder_listview);
        folderAdapter = new LocalFolderAdapter(mActivity);
        mListView.setAdapter(folderAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    /**
     * 后台统计图片、音频、视频数量
     */
    private void loadStorageInfo() {
        // The library is set up with the activity before the counts below query it.
        MediaLibrary.getInstance().init(mActivity);
        // A new pool is created on each call; it is shut down once its one task is queued, so its
        // thread ends when the counts are in.
        executor = Executors.newFixedThreadPool(4);
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only slots 0 to 2 (images, audio, video) are written; the other three stay 0.
                // The worker writes them, and the main thread reads the array only after 4097,
                // once all three are set.
                fileCounts[0] = MediaLibrary.getInstance().getImageCount();
                fileCounts[1] = MediaLibrary.getInstance().getAudioCount();
                fileCounts[2] = MediaLibrary.getInstance().getVideoCount();
                // 4097: counts loaded
                mHandler.obtainMessage(4097).sendToTarget();
            }
        });
        executor.shutdown();
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;
            switch (lastMessageWhat) {
                case 4097:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }

                    // If initViews has not yet created the adapter, the counts are not shown.
                    if (null != folderAdapter) {
                        folderAdapter.setFileCounts(fileCounts);
                    }
                    break;
            }
        }
    };


    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item is cast to FolderType, so each item it returns must be a
            // FolderType value.
            FolderType type = (FolderType) folderAdapter.getItem(position);
            Bundle bundle = new Bundle();
            // The title goes into the arguments of the storage and traversal fragments; the image
            // fragment is created without it.
            bundle.putString("TITLE", folderAdapter.getItemTitle(position));
            if (type == FolderType.Image) {
                ImageSelectFragment fragment = new ImageSelectFragment();
                fileSelectHost.switchFragment(fragment, ImageSelectFragment.TAG);
            }
            else if(type == FolderType.PhoneRam || type == FolderType.SDCard){
                StorageFolderFragment fragment = new StorageFolderFragment();
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // SD card uses the path from LocalFolderAdapter.getSdCardPath, and phone storage
                // uses the external storage root directory from Environment. The path is passed
                // under SDCARD_PATH in both cases.
                bundle.putString("SDCARD_PATH", type == FolderType.SDCard ? LocalFolderAdapter.getSdCardPath(getActivity()) : path);
                fragment.setArguments(bundle);
                fileSelectHost.switchFragment(fragment, StorageFolderFragment.TAG);
            } else {
                FileTraversalFragment fragment = new FileTraversalFragment();
                // The type is set before switching so the new fragment's load knows what to list.
                // A null type throws IllegalArgumentException here.
                fragment.setFileType(type);
                fragment.setArguments(bundle);
                fileSelectHost.switchFragment(fragment, FileTraversalFragment.TAG);
            }
        }
    };


    @Override
    protected boolean onBackPressed() {
        // Back on this screen closes the host activity.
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
        // Removes every pending message, also a 4097 that came before any was handled.
        mHandler.removeCallbacksAndMessages(null);
    }

}
