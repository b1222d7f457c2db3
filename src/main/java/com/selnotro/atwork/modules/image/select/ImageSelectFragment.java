/*
 * Shows the device's images in a grid and lets the user select them, either for an image picker
 * host or as the image tab of a file picker host. onAttach reads the host's state: the selection
 * list, mode flags and choose request from ImageSelectActivity, or the selected files, converted
 * to image items, from FileSelectActivity. After the view is created, a background load fills the
 * albums and images, and handler message 1110 pushes them to the adapter and, outside file mode,
 * to the host's AlbumCallback. A tap either toggles a file selection or runs the count and size
 * limits, which may refuse, toggle, or open a preview instead. The selection lists are mutated in
 * place and the host is notified after each change.
 */
package com.selnotro.atwork.modules.image.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageBucket;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaLibrary;
import com.selnotro.atwork.modules.chat.item.FileImageConverter;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.fragment.BaseFileSelectFragment;
import com.selnotro.atwork.modules.image.adapter.ImageGridAdapter;
import com.selnotro.atwork.modules.image.activity.ImagePreviewActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.image.callback.AlbumCallback;
import com.selnotro.atwork.modules.image.component.ImageSelectItemView;
import com.selnotro.atwork.utils.FileSizeUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSelectFragment extends BaseFileSelectFragment {

    public static final String TAG = "t";
    private AlbumCallback albumCallback;
    private GridView gridView;
    private Activity mActivity;

    /**
     * Replaced wholesale by the loader thread; selectAlbum indexes into it by position.
     */
    public List<ImageBucket> albums = new ArrayList<>();

    /**
     * The list the grid shows, either every image after loading or one bucket's items after
     * selectAlbum; clicks index it by grid position, so it has to match the adapter's data.
     */
    private List<ImageItem> currentImages = new ArrayList<>();
    /**
     * In image mode this is the host's own list object; in file mode it is a fresh list built from
     * the selected image files.
     */
    private List<ImageItem> selectedImages;
    private List<FileInfo> selectedFiles;
    private boolean fileMode = false;
    private ImageGridAdapter imageAdapter;
    private MediaLibrary mediaLibrary;
    private boolean fullModeFlag = false;
    private boolean directPreviewFlag = false;
    private boolean originalModeFlag;
    private ChooseImagesRequest chooseRequest;
    private int lastMessageWhat;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there rather than on the loader thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;
            // 1110: images finished loading
            if (lastMessageWhat == 1110) {
                // If the views are not set up yet, the message is dropped and the grid stays empty
                // until selectAlbum or refresh pushes data.
                if (imageAdapter != null) {
                    imageAdapter.updateData(currentImages, selectedImages);

                    // albumCallback is only assigned for an ImageSelectActivity host, and file
                    // mode skips the call.
                    if(!fileMode) {
                        albumCallback.onAlbumsLoaded(albums);
                    }


                }

            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mediaLibrary = MediaLibrary.getInstance();
        // The library is initialised here, before loadImages reads buckets from it.
        mediaLibrary.init(activity);
        mActivity = activity;
        if (activity instanceof ImageSelectActivity) {
            albumCallback = (ImageSelectActivity) activity;
            selectedImages = ((ImageSelectActivity) mActivity).selectedImages;
            fullModeFlag = ((ImageSelectActivity) mActivity).fullModeFlag;
            directPreviewFlag = ((ImageSelectActivity) mActivity).directPreviewFlag;
            chooseRequest = ((ImageSelectActivity) mActivity).chooseImagesRequest;
            originalModeFlag = ((ImageSelectActivity) mActivity).originalModeFlag;
        } else if (activity instanceof FileSelectActivity) {
            fileMode = true;
            selectedFiles = ((FileSelectActivity) activity).selectedFiles;
            // The conversion runs once at attach, so selectedImages reflects the image files
            // selected at that moment.
            convertFilesToImages();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every pending message goes, also a 1110 that came before any was handled.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.image_gridview);
        imageAdapter = new ImageGridAdapter(mActivity, currentImages, selectedImages);
        // && binds tighter than ||, so cells are checkable when fullModeFlag is set, or when
        // originalModeFlag is set and the choose request is in original mode; with no request,
        // originalModeFlag alone gives false.
        imageAdapter.setCheckable(fullModeFlag || originalModeFlag && isOriginalMode());
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the host activity whatever the mode.
        this.getActivity().finish();

        return false;
    }


    /**
     * The cell is cast to ImageSelectItemView, so the adapter must produce those views, and the
     * position indexes currentImages.
     */
    private AdapterView.OnItemClickListener mItemClickListener = (parent, view, position, id) -> {

        ImageSelectItemView itemView = ((ImageSelectItemView) view);
        ImageItem item = currentImages.get(position);
        if (item == null) {
            return;
        }
        if (fileMode) {
            selectImage(itemView, item);
        }
        else {
            toggleImage(itemView, item);
        }

    };

    /**
     * Reached only from cannotSelectImage in image mode, so the host casts hold. In the preview
     * branch the item is flagged selected but not added to selectedImages, and it is sent alone
     * with request code 10001 so the host activity gets the result.
     */
    private void openPreview(ImageItem item) {
        if (directPreviewFlag) {
            //直接点击预览时，不选中。
            //直接返回
            ((ImageSelectActivity) mActivity).finishWithImage(item);
        } else {
            final List<ImageItem> selectList = new ArrayList<>();
            selectList.add(item);
            //直接选中。
            item.isSelected = true;
            Intent intent = ImagePreviewActivity.newIntent(mActivity, ImagePreviewActivity.PreviewMode.IMAGE_SELECT);
            intent.putExtra("image_select_list", (Serializable) selectList);
            intent.putExtra("DATA_SELECT_FULL_MODE", ((ImageSelectActivity) mActivity).isSelectFullMode());
            mActivity.startActivityForResult(intent, 10001);
        }

    }

    /**
     * When cannotSelectFile returns true for an unselected item, selection is refused. Deselecting is
     * never blocked.
     */
    private void selectImage(ImageSelectItemView itemView, ImageItem item) {
        // The limit check runs on the FileInfo form of the item.
        if (!item.isSelected && cannotSelectFile(FileImageConverter.toFileInfo(item))) {
            return;
        }
        // The flag flips first; then both lists toggle by presence, not by the flag. The file list
        // and the image list must hold the same entries, or one gains the item while the other
        // drops it.
        item.isSelected = !item.isSelected;
        syncFileSelection(item);
        toggleImageSelection(itemView, item);
    }

    private void syncFileSelection(ImageItem image) {
        updateSelectedFile(FileImageConverter.toFileInfo(image));
    }


    /**
     * Deselecting always goes through. Selecting stops when cannotSelectImage returns true,
     * which covers both a refusal and a preview being opened.
     */
    private void toggleImage(ImageSelectItemView itemView, ImageItem item) {
        if (!item.isSelected) {
            if (cannotSelectImage(item)) {
                return;
            }
        }
        item.isSelected = !item.isSelected;
        toggleImageSelection(itemView, item);
    }

    /**
     * Presence in selectedImages decides the direction, matched by path ignoring case. Removing
     * inside the for-each is followed immediately by break, which avoids a
     * ConcurrentModificationException from the iterator. The host is notified on both add and
     * remove.
     */
    private void toggleImageSelection(ImageSelectItemView itemView, ImageItem item) {
        boolean contain = false;
        for (ImageItem i : selectedImages) {
            if (i == null) continue;
            if (item.imagePath.equalsIgnoreCase(i.imagePath)) {
                contain = true;
                selectedImages.remove(i);
                itemView.setChecked(false);
                if (fileMode) {
                    ((FileSelectActivity) mActivity).onSelectedFilesChanged();
                } else {
                    ((ImageSelectActivity) mActivity).onImageSelectionChanged();
                }
                break;
            }
        }
        if (contain) {
            return;
        }


        // The size is filled before adding, so later total-size checks count this image's real
        // length.
        fillImageSize(item);
        selectedImages.add(item);
        itemView.setChecked(true);
        if (fileMode) {
            ((FileSelectActivity) mActivity).onSelectedFilesChanged();
        } else {
            ((ImageSelectActivity) mActivity).onImageSelectionChanged();
        }
    }


    private void fillImageSize(ImageItem item) {
        // Only a zero size triggers a disk lookup; a missing file leaves it at 0.
        if (item.size == 0L) {
            File file = new File(item.imagePath);
            if (file.exists()) {
                item.size = file.length();
            }
        }
    }

    private void loadImages() {
        LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show(R.string.images_loading);

        // Buckets and images are read off the UI thread. The fields are swapped here and pushed to
        // the adapter through message 1110. The executor's thread ends once this load is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            albums = mediaLibrary.getBuckets(true, true);
            currentImages = mediaLibrary.getAllImages();
            mHandler.obtainMessage(1110).sendToTarget();
            // The dialog shown on the calling thread is dismissed here from the loader thread.
            loadingDialog.dismiss();
        });
        // shutdown accepts no new tasks but still runs the one queued above.
        executor.shutdown();
    }

    /**
     * The guards cover nulls only; position must be a valid index into albums, otherwise get
     * throws.
     */
    public void selectAlbum(int position) {
        if (albums == null || imageAdapter == null || mActivity == null) {
            return;
        }
        ImageBucket bucket = albums.get(position);
        if (bucket == null) {
            return;
        }
        // The grid now shows the bucket's own list, so later clicks index into it.
        currentImages = bucket.items;
        imageAdapter.updateData(currentImages, selectedImages);
    }

    /**
     * Pushes the current lists again, for callers that changed selectedImages or item flags
     * elsewhere.
     */
    public void refresh() {
        if (albums == null || imageAdapter == null || mActivity == null) {
            return;
        }
        imageAdapter.updateData(currentImages, selectedImages);
    }


    /**
     * Always starts from a fresh list. Null entries and non-image files are skipped.
     */
    private void convertFilesToImages() {
        selectedImages = null;
        selectedImages = new ArrayList<>();
        if (selectedFiles == null) {
            return;
        }
        if (selectedFiles.isEmpty()) {
            return;
        }
        for (FileInfo file : selectedFiles) {
            if (file == null) continue;
            // Only image-type files become ImageItems; other file types stay in selectedFiles
            // alone.
            if (!file.fileType.equals(FileInfo.FileType.File_Image)) {
                continue;
            }
            ImageItem imageItem = FileImageConverter.toImageItem(file);
            selectedImages.add(imageItem);
        }
    }

    /**
     * Toggles by presence: an entry with the same path ignoring case and the same type is removed;
     * otherwise the file gets its size from disk when it is 0 and is appended. For example, an
     * image "/a/b.jpg" removes an existing "/a/B.jpg" image entry.
     */
    private void updateSelectedFile(FileInfo file) {
        boolean contain = false;
        for (FileInfo f : selectedFiles) {
            if (f == null) continue;
            if (f.filePath.equalsIgnoreCase(file.filePath)
                    && f.fileType.equals(file.fileType)) {
                contain = true;
                selectedFiles.remove(f);
                break;
            }
        }
        if (contain) {
            return;
        }
        if (file.size == 0L) {
            File f = new File(file.filePath);
            if (f.exists()) {
                file.size = f.length();
            }
        }
        selectedFiles.add(file);
    }

    /**
     * Uses the same presence toggle as grid taps in file mode.
     */
    @Override
    protected void toggleFileSelection(FileInfo file) {
        updateSelectedFile(file);
    }

    @Override
    protected List<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * In full or original mode only the total size is checked; otherwise the checks run in order:
     * count, single size, total size, then the host's full-image limit, and the first failure
     * shows its toast. Returning true makes toggleImage leave the item unchanged, which is also
     * how the preview path avoids a direct toggle.
     */
    protected boolean cannotSelectImage(ImageItem item) {
        if (fullModeFlag || isOriginalMode()) {
            // full mode do not have max select count limit
            if (isTotalImageSizeExceeded(item)) {
                ToastUtil.showToast(getString(R.string.max_total_select_image_size, FileSizeUtil.formatFileSize(getMaxTotalSize())));
                return true;
            }
            // Within the size limit the preview opens and true is returned, so selection happens
            // in the preview instead of here.
            openPreview(item);
            return true;
        }
        if (isCountFull()) {
            ToastUtil.showToast(getString(R.string.max_select_images, getMaxSelectCount() + ""));
            return true;
        }
        if (isSingleImageTooLarge(item)) {
            ToastUtil.showToast(getString(R.string.max_single_select_image_size, FileSizeUtil.formatFileSize(getMaxSingleSize())));
            return true;
        }
        if (isTotalImageSizeExceeded(item)) {
            ToastUtil.showToast(getString(R.string.max_total_select_image_size, FileSizeUtil.formatFileSize(getMaxTotalSize())));
            return true;
        }
        // The full-image limit applies only to an ImageSelectActivity host in select-full mode.
        if ((mActivity instanceof ImageSelectActivity)) {
            ImageSelectActivity activity = (ImageSelectActivity) mActivity;
            if (activity.isSelectFullMode() && activity.isFullImageSizeOverLimit(item.size)) {
                ToastUtil.showToast(getString(R.string.full_img_size_limit, FileSizeUtil.formatFileSize(AppState.fullImageSizeLimit)));
                return true;
            }
        }
        return false;
    }

    private boolean isCountFull() {
        // With the default limit of 9, nine selected images make the tenth tap refused.
        return  this.selectedImages.size() >= getMaxSelectCount();
    }

    private boolean isSingleImageTooLarge(ImageItem item) {
        long maxSingleSize = getMaxSingleSize();
        // -1 means no limit, which is what both size getters return without a choose request.
        if (-1 != maxSingleSize) {
            if (item.size > maxSingleSize) {
                return true;
            }
        }
        return false;
    }

    private boolean isTotalImageSizeExceeded(ImageItem item) {
        long maxTotalSize = getMaxTotalSize();
        if (-1 != maxTotalSize) {
            long totalSize = 0;
            for (ImageItem i : this.selectedImages) {
                totalSize += i.size;
            }
            // Example: maxTotalSize 10 MB, 6 MB already selected, item 5 MB gives 11 MB > 10 MB,
            // so it is refused.
            totalSize += item.size;
            if (totalSize > maxTotalSize) {
                return true;
            }
        }
        return false;
    }

    public boolean hasChooseRequest() {
        return null != chooseRequest;
    }

    public boolean isOriginalMode() {
        // Original mode needs a choose request; without one this is false.
        return hasChooseRequest() && chooseRequest.isOriginalMode();
    }

    /**
     * The request's limit when present, else 9.
     */
    public int getMaxSelectCount() {
        if (hasChooseRequest()) {
            return chooseRequest.chooseLimit.maxSelectCount;
        }

        return 9;
    }

    public long getMaxSingleSize() {
        if (hasChooseRequest()) {
            return chooseRequest.chooseLimit.maxSingleSize;
        }

        return -1;
    }

    public long getMaxTotalSize() {
        if (hasChooseRequest()) {
            return chooseRequest.chooseLimit.maxTotalSize;
        }

        return -1;
    }
}
