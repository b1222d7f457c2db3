package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local storage categories, each with its number of files where one is known: images, audio
 * and video count their MediaStore rows. The SD card is listed only when the device has one.
 */
public class LocalFolderAdapter extends BaseAdapter {

    /**
     * Keep Image, Audio and Video first. counts is indexed by ordinal, and setFileCounts fills
     * slots 0 up to Video's ordinal.
     */
    public enum FolderType {
        Image(R.string.folder_image),
        Audio(R.string.folder_audio),
        Video(R.string.folder_video),
        DownloadFile(R.string.folder_download),
        PhoneRam(R.string.folder_phone_storage),
        SDCard(R.string.folder_sd_card);

        final int titleRes;

        FolderType(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    private final Activity activity;
    private final List<FolderType> types = new ArrayList<>();
    /**
     * By FolderType ordinal; -1 where no count is known.
     */
    private final int[] counts = {-1, -1, -1, -1, -1, -1};

    public LocalFolderAdapter(Activity activity) {
        this.activity = activity;
        for (FolderType type : FolderType.values()) {
            // The SD card is checked once, here. A card inserted later appears only with a new
            // adapter.
            if (FolderType.SDCard != type || null != getSdCardPath(activity)) {
                types.add(type);
            }
        }
    }

    /**
     * The root of a removable storage volume, or null when there is none.
     */
    public static String getSdCardPath(Context context) {
        // The first non-null removable volume wins. Unavailable volumes may come back as null
        // entries.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (null != dir && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                // Cuts the app's own folder off the path, e.g.
                // "/storage/sd/Android/data/app/files" becomes "/storage/sd".
                int android = path.indexOf("/Android/");
                return -1 == android ? path : path.substring(0, android);
            }
        }
        return null;
    }

    /**
     * @param fileCounts the images', audio's and video's counts in slots 0 to 2
     */
    public void setFileCounts(int[] fileCounts) {
        // fileCounts needs at least three entries, and any extra are ignored. The other types keep
        // -1 and show no number.
        for (int i = 0; i <= FolderType.Video.ordinal(); i++) {
            counts[i] = fileCounts[i];
        }
        notifyDataSetChanged();
    }

    public String getItemTitle(int position) {
        return activity.getString(types.get(position).titleRes);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null != convertView ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_local_folder, parent, false);
        ((TextView) row.findViewById(R.id.folder_title)).setText(getItemTitle(position));
        // Looked up by the type's ordinal, not by position.
        int count = counts[types.get(position).ordinal()];
        ((TextView) row.findViewById(R.id.folder_count)).setText(-1 == count ? "" : String.valueOf(count));
        return row;
    }
}
