/*
 * Decides whether a tapped file may join the selection, applying limits the hosting
 * FileSelectActivity supplies: the most files, the largest single file and the largest combined
 * size. Subclasses provide the shared selection list through getSelectedFiles and the
 * add-or-remove step through toggleFileSelection. Their click handlers call cannotSelectFile only
 * for a file not yet selected, and toggle it themselves when it returns false. Each refusal shows
 * a toast that names the limit that was hit.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.FileSizeUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

public abstract class BaseFileSelectFragment extends BaseFragment {

    /**
     * return true if can not select file, otherwise return false
     *
     * @param file check file
     */
    protected boolean cannotSelectFile(FileInfo file) {
        // A true result means the click was handled here and the caller must not toggle. In
        // single-select mode only the total size is checked; the file is toggled and the activity's
        // completeSelection is called right away.
        if (!isMultiSelectMode()) {
            if (isTotalSizeExceeded(file)) {
                ToastUtil.showToast(getString(R.string.max_total_select_file_size, FileSizeUtil.formatFileSize(getMaxTotalFileSize())));
                return true;
            }
            toggleFileSelection(file);
            ((FileSelectActivity) mActivity).completeSelection();
            return true;
        }

        // In multi-select mode the checks run in this order: count, single size, then total size.
        // The first that fails decides the toast, so a full list reports the count limit even if
        // the file is also too large.
        if (isSelectCountFull()) {
            ToastUtil.showToast(getString(R.string.max_select_file_num, "" + getMaxSelectCount()));
            return true;
        }

        if (isSingleFileTooLarge(file)) {
            ToastUtil.showToast(getString(R.string.max_single_select_file_size, FileSizeUtil.formatFileSize(getMaxSingleFileSize())));
            return true;
        }

        if (isTotalSizeExceeded(file)) {
            ToastUtil.showToast(getString(R.string.max_total_select_file_size, FileSizeUtil.formatFileSize(getMaxTotalFileSize())));
            return true;
        }

        return false;
    }

    /**
     * Checks the host's type and falls back to false, so a fragment not hosted by
     * FileSelectActivity behaves as single-select. The three limit getters below cast mActivity
     * directly instead, and need that host.
     */
    public boolean isMultiSelectMode() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FileSelectActivity) {
            return ((FileSelectActivity) activity).isMultiSelectMode();
        }

        return false;
    }

    private boolean isSelectCountFull() {
        // Uses >=, so with a limit of 9 and 9 files already chosen, the tenth is refused.
        return getSelectedFiles().size() >= getMaxSelectCount();
    }

    private boolean isSingleFileTooLarge(FileInfo file) {
        long maxSingleFileSize = getMaxSingleFileSize();
        // Only -1 turns the check off. Any other value, 0 included, is compared directly, so a
        // limit of 0 refuses every file larger than 0 bytes.
        if (-1 == maxSingleFileSize) {
            // 无限制
            return false;
        }

        // An equal size passes: under a 10 MB limit, a file of exactly 10 MB is accepted.
        if (file.size > maxSingleFileSize) {
            return true;
        }

        return false;
    }

    private boolean isTotalSizeExceeded(FileInfo file) {
        long totalFileSize = getMaxTotalFileSize();
        if (-1 == totalFileSize) {
            return false;
        }

        // Adds the sizes already selected to the new file's size. With 3 MB and 4 MB chosen and a
        // 10 MB limit, a 2 MB file gives 9 MB and passes, while a 4 MB file gives 11 MB and is
        // refused.
        long sum = 0;
        for (FileInfo f : getSelectedFiles()) {
            sum += f.size;
        }
        sum += file.size;

        return sum > totalFileSize;
    }

    private int getMaxSelectCount() {
        return ((FileSelectActivity)mActivity).getMaxSelectCount();
    }

    private long getMaxSingleFileSize() {
        return ((FileSelectActivity)mActivity).getMaxSingleFileSize();
    }

    private long getMaxTotalFileSize() {
        return ((FileSelectActivity)mActivity).getMaxTotalFileSize();
    }

    protected List<FileInfo> getSelectedFiles() {
        return null;
    }

    protected void toggleFileSelection(FileInfo file) {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
