/*
 * Dialog fragment configured through setters before it is shown; onCreateView copies the stored
 * fields into the dialog_forward layout. For the picture, a URL wins over a resource id, and with
 * neither set the image view keeps what the layout gives it. The OK button closes the dialog and
 * then runs onConfirm; cancel only closes it.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * Asks to confirm sending to a target, showing the target's name and picture.
 */
public class ForwardDialog extends DialogFragment {

    private String title;
    private String content;
    /**
     * Zero means no resource was set, which is the check made when the view is built.
     */
    private int imageRes;
    private String imageUrl;
    private Runnable onConfirm;

    public ForwardDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ForwardDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forward, container, false);
        ((TextView) view.findViewById(R.id.forward_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.forward_dialog_content)).setText(content);
        ImageView image = view.findViewById(R.id.forward_dialog_image);
        // A non-null URL is loaded through ImageLoader even if a resource id was also set.
        if (null != imageUrl) {
            ImageLoader.displayImage(imageUrl, image, ImageLoader.getOptions(R.mipmap.default_photo));
        } else if (0 != imageRes) {
            image.setImageResource(imageRes);
        }
        view.findViewById(R.id.forward_dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.forward_dialog_ok).setOnClickListener(v -> {
            // Dismiss comes before the confirm action, so onConfirm runs while the dialog is
            // already closing.
            dismiss();
            if (null != onConfirm) {
                onConfirm.run();
            }
        });
        return view;
    }
}
