/*
 * A list row that inflates the album item layout into itself and shows one image bucket's name,
 * image count and a thumbnail. Every constructor saves the context and inflates the layout, so the
 * views exist before setImageAlbum is called. setImageAlbum then fills them from the bucket,
 * taking the thumbnail from the first non-null image in it.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.ImageBucket;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.List;

public class ImageAlbumItem extends RelativeLayout {

    private static final String TAG = ImageAlbumItem.class.getSimpleName();
    private ImageView albumImage;
    private TextView albumName;
    private TextView albumTotal;
    /**
     * Kept so setImageAlbum can read the count string resource.
     */
    private Context mContext;

    public ImageAlbumItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public ImageAlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public ImageAlbumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly to this RelativeLayout and
        // returns it, so the lookups below search this view.
        View rootView = inflater.inflate(R.layout.item_image_album, this);
        albumImage = (ImageView) rootView.findViewById(R.id.album_image);
        albumName = (TextView) rootView.findViewById(R.id.image_album_name);
        albumTotal = (TextView) rootView.findViewById(R.id.image_total);
    }

    public void setImageAlbum(ImageBucket bucket) {
        // A null bucket or a null item list returns early and leaves the text and image from any
        // earlier call in place.
        if (bucket == null) {
            return;
        }
        List<ImageItem> items = bucket.items;
        if (items == null) {
            return;
        }
        int total = items.size();
        // The count goes into the total_page format as a string, so a bucket of 12 items passes
        // "12".
        albumTotal.setText(String.format(mContext.getString(R.string.total_page), total + ""));
        albumName.setText(bucket.bucketName);
        // 设置第一张图片作为相册缩略图
        for (ImageItem item : items) {
            // Null entries are skipped so the first non-null item supplies the thumbnail; if every
            // entry is null, albumImage keeps whatever it showed before.
            if (item == null) continue;
            ImageLoader.displayImage(item.imagePath, albumImage, ImageLoader.getOptions(true, false, true));
            break;
        }
    }
}
