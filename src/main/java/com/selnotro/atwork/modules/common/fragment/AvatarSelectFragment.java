/*
 * Lets a page replace an avatar: a dialog offers the camera or the album, and the activity result
 * is turned into image bytes. Those bytes are sent Base64-encoded in a JSON body to the media
 * upload URL. On success the returned media id goes to onAvatarUploaded with the loading dialog
 * still showing, so the subclass closes it through dismissLoading. On failure the dialog is closed
 * here and the error goes to ErrorHandler. Subclasses bind their views in findViews, which
 * initViews calls.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A page that can change an avatar: it offers the camera or the album, uploads the picked image
 * and hands its media id to {@link #onAvatarUploaded(String)}.
 */
public abstract class AvatarSelectFragment extends BaseFragment {

    /**
     * Request codes that let onActivityResult tell the two pickers' results apart from any other
     * result the fragment receives.
     */
    public static final int REQUEST_CAMERA = 0x501;
    public static final int REQUEST_ALBUM = 0x502;

    private LoadingDialog mLoadingDialog;

    protected abstract void findViews(View view);

    protected abstract void onAvatarUploaded(String displayUrl);

    @Override
    protected void initViews(View view) {
        findViews(view);
    }

    protected void showTextPopDialog() {
        new AlertDialog.Builder(mActivity)
                .setItems(new CharSequence[]{getString(R.string.avatar_from_camera), getString(R.string.avatar_from_album)}, (dialog, which) -> {
                    // The items are listed camera first, so index 0 is the camera and any other
                    // index is the album.
                    if (0 == which) {
                        startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQUEST_CAMERA);
                    } else {
                        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and results of other requests stop here without an
        // upload.
        if (Activity.RESULT_OK != resultCode || null == data || (REQUEST_CAMERA != requestCode && REQUEST_ALBUM != requestCode)) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The camera returns a bitmap in the "data" extra, which is re-encoded here as JPEG at
        // quality 90. The album returns a content URI whose bytes are copied unchanged.
        if (REQUEST_CAMERA == requestCode) {
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        } else {
            try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData())) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, read);
                }
            } catch (IOException | NullPointerException e) {
                // A stream that can't be opened or read shows a toast and uploads nothing.
                ToastUtil.showToast(R.string.avatar_read_fail);
                return;
            }
        }
        upload(bytes.toByteArray());
    }

    private void upload(byte[] image) {
        mLoadingDialog = new LoadingDialog(mActivity);
        mLoadingDialog.show();
        JsonObject body = new JsonObject();
        body.addProperty("name", "avatar.jpg");
        // NO_WRAP keeps the encoded image on one line, with no breaks inside the JSON string.
        body.addProperty("content", Base64.encodeToString(image, Base64.NO_WRAP));
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getMediaUploadUrl(), body.toString(), UploadManager.UploadResponseJson.class, result -> {
            if (result.isRequestSuccess()) {
                onAvatarUploaded(((UploadManager.UploadResponseJson) result.resultResponse).result.mediaId);
            } else {
                dismissLoading();
                ErrorHandler.handleError(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    protected void dismissLoading() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }

    protected void toastMessage(String message) {
        ToastUtil.showToast(message);
    }

    protected void showErrorTip(int resId) {
        ToastUtil.showToast(resId);
    }

    protected void startActivityAnim(Intent intent, boolean finishSelf) {
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        if (finishSelf) {
            finish();
        }
    }
}
