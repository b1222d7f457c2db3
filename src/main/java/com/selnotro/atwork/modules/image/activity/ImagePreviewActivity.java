/*
 * Shows the first image of the list passed in EXTRA_IMAGES, with its title, and on send returns
 * the whole list. The caller adds that list itself, since newIntent sets only the mode.
 */
package com.selnotro.atwork.modules.image.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The image preview in its plainest form: it shows the first of the images it is given (the
 * "image_select_list" extra) with its name, marked full size when "DATA_SELECT_FULL_MODE" says so,
 * and its send button returns them under {@link #RESULT_IMAGES}.
 */
public class ImagePreviewActivity extends FragmentActivity {

    public static final String EXTRA_MODE = "DATA_PREVIEW_MODE";
    public static final String EXTRA_IMAGES = "image_select_list";
    public static final String EXTRA_FULL_MODE = "DATA_SELECT_FULL_MODE";
    /**
     * Same key as EXTRA_IMAGES, so the caller reads the result under the key it passed the list
     * with.
     */
    public static final String RESULT_IMAGES = "image_select_list";

    public enum PreviewMode {
        IMAGE_SELECT
    }

    public static Intent newIntent(Context context, PreviewMode mode) {
        return new Intent(context, ImagePreviewActivity.class).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // The extra must hold a non-null list of ImageItem. Copying it into an ArrayList gives a
        // Serializable list that can be put back into the result intent.
        ArrayList<ImageItem> images = new ArrayList<>((List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGES));
        // An empty list has no first element, so this throws.
        ImageItem image = images.get(0);
        ImageLoader.displayImage(image.imagePath, (ImageView) findViewById(R.id.preview_image), ImageLoader.getDefaultOptions());
        // A missing title shows as empty text, and in full mode the formatted string gets the
        // empty text as its argument.
        String title = null != image.title ? image.title : "";
        ((TextView) findViewById(R.id.preview_title)).setText(getIntent().getBooleanExtra(EXTRA_FULL_MODE, false)
                ? getString(R.string.preview_full_image, title) : title);
        findViewById(R.id.preview_send).setOnClickListener(v -> {
            // Every image passed in is returned, not only the one shown.
            setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_IMAGES, images));
            finish();
        });
    }
}
