package com.selnotro.atwork.modules.image.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.modules.image.component.ImageSelectItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The image grid's cells. An image counts as selected when the selection holds one with its path
 * (ignoring case): albums and scans hand out different objects for one image. When checkable, a tap
 * opens the preview, where the image is checked, so the cells show no check box.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Activity activity;
    private List<ImageItem> images;
    private List<ImageItem> selected;
    private boolean checkable;

    public ImageGridAdapter(Activity activity, List<ImageItem> images, List<ImageItem> selected) {
        this.activity = activity;
        updateData(images, selected);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    public void updateData(List<ImageItem> images, List<ImageItem> selected) {
        this.images = new ArrayList<>(images);
        // Kept by reference. isSelected sees later additions, but the isSelected flags are only
        // written here, so call updateData again to refresh them.
        this.selected = selected;
        for (ImageItem image : this.images) {
            // Null entries stay in the grid and are skipped.
            if (null != image) {
                // The flag is written on the shared ImageItem objects, so anyone holding them sees
                // it.
                image.isSelected = isSelected(image);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isSelected(ImageItem image) {
        for (ImageItem item : selected) {
            // Null selection entries are skipped. The others need a non-null path, while a null
            // path on the grid image simply doesn't match.
            if (null != item && item.imagePath.equalsIgnoreCase(image.imagePath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not stable across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageSelectItemView cell = convertView instanceof ImageSelectItemView
                ? (ImageSelectItemView) convertView : new ImageSelectItemView(activity);
        cell.setData(images.get(position));
        if (checkable) {
            cell.setCheckBoxUnShow();
        }
        return cell;
    }
}
