/*
 * An ImageView subclass that passes each of the three standard view constructors straight to
 * ImageView. It also declares state fields with initial values: a transform matrix, a mode, a
 * maximum scale of 3, zoom and last-tap tracking, a bitmap, drag and scale flags and a listener.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageControl extends ImageView {
    /*
     * 矩阵,矩阵是用来保存图片的变换情况， 变换情况也就是图片缩放大小，旋转的角度等等的变化
     */
    Matrix matrix = null;

    /**
     * 当前模式
     */
    private int mode = 0;

    /**
     * 缩放
     */
    float maxScale = 3f;

    Boolean isZoomed = false;
    long lastTapTime = 0;

    Bitmap bitmap = null;
    /**
     * 可以进行拖动
     */
    Boolean canDrag = true;
    /**
     * 可以进行缩放
     */
    Boolean canScale = true;

    ImageControlListener listener = null;

    /**
     * Declares no methods; the listener field holds an instance of it and starts as null.
     */
    public interface ImageControlListener {

    }

    public ImageControl(Context context) {
        super(context);
    }

    public ImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
