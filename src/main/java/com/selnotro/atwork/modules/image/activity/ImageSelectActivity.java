package com.selnotro.atwork.modules.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.file.ImageBucket;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.modules.image.adapter.ImageAlbumAdapter;
import com.selnotro.atwork.modules.image.callback.AlbumCallback;
import com.selnotro.atwork.modules.image.select.ImageSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker: the grid of one album at a time, the album list (opened from the album name),
 * and the send button, which returns the selected images under {@link #RESULT_IMAGES}. In full or
 * original mode a tap goes to the preview (or, with direct preview, returns that image at once).
 * The full-image box asks for the images at full size, within {@link AppState#fullImageSizeLimit}.
 * The intent's extras set the modes and the choose request.
 */
public class ImageSelectActivity extends FragmentActivity implements AlbumCallback {

    public static final String EXTRA_FULL_MODE = "DATA_FULL_MODE";
    public static final String EXTRA_DIRECT_PREVIEW = "DATA_DIRECT_PREVIEW";
    public static final String EXTRA_ORIGINAL_MODE = "DATA_ORIGINAL_MODE";
    public static final String EXTRA_CHOOSE_IMAGES_REQUEST = "DATA_CHOOSE_IMAGES_REQUEST";
    public static final String RESULT_IMAGES = "image_select_list";

    /**
     * Public for the grid fragment. The send button follows the selection only when
     * onImageSelectionChanged is called after a change.
     */
    public List<ImageItem> selectedImages = new ArrayList<>();
    public boolean fullModeFlag;
    public boolean directPreviewFlag;
    public boolean originalModeFlag;
    public ChooseImagesRequest chooseImagesRequest;

    private ImageSelectFragment fragment;
    private ImageAlbumAdapter albumAdapter;
    private ListView albumList;
    private TextView albumName;
    private TextView sendButton;
    private CheckBox fullImageCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment copies these when it attaches.
        fullModeFlag = getIntent().getBooleanExtra(EXTRA_FULL_MODE, false);
        directPreviewFlag = getIntent().getBooleanExtra(EXTRA_DIRECT_PREVIEW, false);
        originalModeFlag = getIntent().getBooleanExtra(EXTRA_ORIGINAL_MODE, false);
        chooseImagesRequest = (ChooseImagesRequest) getIntent().getSerializableExtra(EXTRA_CHOOSE_IMAGES_REQUEST);
        // super.onCreate comes after the flags: on recreation it restores and attaches the
        // fragment, which reads them then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        albumName = findViewById(R.id.album_name);
        albumList = findViewById(R.id.album_list);
        sendButton = findViewById(R.id.image_select_send);
        fullImageCheck = findViewById(R.id.full_image_check);
        albumAdapter = new ImageAlbumAdapter(this);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener((parent, view, position, id) -> onAlbumSelected(position));
        // The album name toggles the album list between shown and gone.
        albumName.setOnClickListener(v -> albumList.setVisibility(View.VISIBLE == albumList.getVisibility() ? View.GONE : View.VISIBLE));
        sendButton.setOnClickListener(v -> finishWithImages(selectedImages));
        // Runs once here, with sendButton already found, so the button starts disabled with a
        // count of 0.
        onImageSelectionChanged();
        // After recreation the restored fragment is found by its tag. Adding another would stack a
        // second grid.
        fragment = (ImageSelectFragment) getSupportFragmentManager().findFragmentByTag(ImageSelectFragment.TAG);
        if (null == fragment) {
            fragment = new ImageSelectFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, ImageSelectFragment.TAG).commit();
        }
    }

    @Override
    public void onAlbumsLoaded(List<ImageBucket> albums) {
        albumAdapter.setAlbums(albums);
        // With no albums the name is left as it is.
        if (!albums.isEmpty()) {
            albumName.setText(albums.get(0).bucketName);
        }
    }

    @Override
    public void onAlbumSelected(int position) {
        // The position indexes the adapter's copy of the albums, and the fragment is given the
        // same position.
        albumName.setText(((ImageBucket) albumAdapter.getItem(position)).bucketName);
        albumList.setVisibility(View.GONE);
        fragment.selectAlbum(position);
    }

    public void onImageSelectionChanged() {
        sendButton.setText(getString(R.string.image_select_send, selectedImages.size()));
        sendButton.setEnabled(!selectedImages.isEmpty());
    }

    public boolean isSelectFullMode() {
        // The check box, not fullModeFlag, decides whether full size is asked for.
        return fullImageCheck.isChecked();
    }

    /**
     * -1 for {@link AppState#fullImageSizeLimit} means no limit.
     */
    public boolean isFullImageSizeOverLimit(long size) {
        // With a limit of 1000, a size of 1000 is within it and 1001 is over. With -1 no size is
        // ever over.
        return -1 != AppState.fullImageSizeLimit && size > AppState.fullImageSizeLimit;
    }

    public void finishWithImage(ImageItem item) {
        List<ImageItem> images = new ArrayList<>();
        images.add(item);
        finishWithImages(images);
    }

    private void finishWithImages(List<ImageItem> images) {
        // Copied into an ArrayList so it travels as a Serializable extra, and later changes to
        // selectedImages don't reach the result.
        setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_IMAGES, new ArrayList<>(images)));
        finish();
    }

    /**
     * The preview (10001) returns the images it confirmed; they are sent. Cancelled, the grid is
     * redrawn with the selection as it stands.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (10001 != requestCode) {
            return;
        }
        if (Activity.RESULT_OK == resultCode && null != data) {
            // The preview's list is read under its own RESULT_IMAGES key, which is the same
            // string.
            finishWithImages((List<ImageItem>) data.getSerializableExtra(ImagePreviewActivity.RESULT_IMAGES));
            return;
        }
        // Also reached when the preview returns RESULT_OK without data.
        fragment.refresh();
    }
}
