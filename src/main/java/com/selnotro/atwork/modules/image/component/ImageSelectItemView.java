/*
 * A grid cell that inflates an image with a checkbox overlay and binds one ImageItem to them.
 * setData always syncs the checkbox with the item's flag but reloads the picture only when the
 * bound path changes. setChecked and setCheckBoxUnShow let the caller change the box afterwards
 * without rebinding.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.utils.ImageLoader;

public class ImageSelectItemView extends FrameLayout {

    private static final String TAG = "ImageSelectItemView";
    private CheckBox checkBox;
    private ImageView imageView;
    /**
     * The last bound item; its path is compared on the next setData so binding the same picture
     * again skips the image load.
     */
    private ImageItem imageItem;

    public ImageSelectItemView(Context context) {
        super(context);
        initView(context);
    }

    public ImageSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.item_image_select, this);
        imageView = (ImageView) rootView.findViewById(R.id.image_item);
        checkBox = (CheckBox) rootView.findViewById(R.id.image_select);
    }

    public void setData(ImageItem image) {
        if (image == null) {
            return;
        }
        // The box is updated on every call, even when the image load below is skipped, so a reused
        // cell always shows the item's current selection.
        checkBox.setChecked(image.isSelected);
        if (imageItem == null) {
            imageItem = image;
            ImageLoader.displayImage(image.imagePath, imageView, ImageLoader.getDefaultOptions());
        } else if (!imageItem.imagePath.equals(image.imagePath)) {
            imageItem = image;
            ImageLoader.displayImage(image.imagePath, imageView, ImageLoader.getDefaultOptions());
        }
    }

    public void setChecked(boolean select) {
        checkBox.setChecked(select);
    }

    /**
     * GONE removes the box from layout rather than just hiding it, and nothing in this class makes
     * it visible again.
     */
    public void setCheckBoxUnShow() {
        checkBox.setVisibility(GONE);
    }

}
