/*
 * A single picker tab that inflates its own layout and shows one icon. The icon comes either from
 * a drawable resource or, for sticker groups, from a URL loaded with Universal Image Loader.
 */
package com.w6s.emoji

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.nostra13.universalimageloader.core.ImageLoader
import com.rockerhieu.emojicon.R

class EmojiTab : RelativeLayout {

    private lateinit var iconView: ImageView
    private var iconResId = -1
    private var mContext: Context = context
    private var iconUrl: String? = null

    constructor(context: Context, iconResId: Int) : super(context) {
        mContext = context
        this.iconResId = iconResId
        init(mContext)
    }

    constructor(context: Context, iconUrl: String?) : super(context) {
        mContext = context
        this.iconUrl = iconUrl
        init(mContext)
    }

    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater.inflate(R.layout.emotion_tab, this)

        iconView = findViewById<View>(R.id.ivIcon) as ImageView
        // The constructor that ran decides the source, and a null or empty iconUrl means the
        // resource id is shown instead.
        if (TextUtils.isEmpty(iconUrl)) iconView.setImageResource(iconResId)
        else ImageLoader.getInstance().displayImage(iconUrl, iconView)
    }
}
