/*
 * Static helpers for bitmaps and views: a mipmap id looked up by field name through reflection, a
 * bitmap decoded from the app's assets, a blurred background and a capped view height. They share
 * no state and can be called in any order.
 */
package com.selnotro.atwork.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.graphics.blur.BlurUtils;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class BitmapUtils {

    /**
     * Returns -1 for a null or empty name and for any name with no matching field on R.mipmap, so
     * callers must check for -1.
     */
    public static int getMipmapIdByName(final String DRAWABLE_NAME) {
        if(TextUtils.isEmpty(DRAWABLE_NAME)){
            return -1;
        }

        try {
            Class cls = R.mipmap.class;
            Field field= cls.getDeclaredField(DRAWABLE_NAME);
            // The resource fields are static, so no instance is passed.
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static Bitmap loadAssetBitmap(final String ASSET_FILE_PATH) {
        AssetManager assetManager = AtworkApplication.appContext.getResources().getAssets();
        InputStream is = null;
        // Returns null when the asset cannot be opened; BitmapFactory also returns null for data
        // it cannot decode. The finally block closes the stream on every path.
        try {
            is = assetManager.open(ASSET_FILE_PATH);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void setBlurBackground(final View VIEW, final Bitmap SRC_BITMAP) {
        ViewUtils.setBackground(VIEW, BlurUtils.getBlurDrawable(VIEW.getContext(), SRC_BITMAP, null));
    }

    public static void setViewHeight(final ImageView VIEW, final int EXPECTED_HEIGHT) {
        // Only shrinks the view; before layout getHeight() is 0, so nothing changes then.
        if(EXPECTED_HEIGHT < VIEW.getHeight()) {
            ScreenUtils.setViewHeight(VIEW, EXPECTED_HEIGHT);
        }
    }
}
