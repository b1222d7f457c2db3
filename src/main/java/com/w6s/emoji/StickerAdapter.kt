/*
 * Lays out each sticker cell as a vertical LinearLayout with a fixed-size image over an optional
 * gray label. Cell height comes from the available height reduced by a fixed margin. getView
 * creates a cell only when no recycled view is offered, and it keeps the cell's children in a
 * holder stored as the view's tag. It then binds the sticker at startIndex plus the position,
 * loading the image through ImageLoader from the path that EmojiGroupManager resolves. Item ids
 * are global indices into the group, not page-local positions.
 */
package com.w6s.emoji

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnotro.atwork.infrastructure.utils.DensityUtils
import com.rockerhieu.emojicon.R

/**
 * Feeds one page of a sticker group, starting at startIndex and showing at most stickerPerPage
 * cells.
 */
class StickerAdapter(context: Context, private val category: StickerGroup?, private val width: Int, height: Int, private val startIndex: Int) : BaseAdapter() {
    private val mContext: Context
    private val columnWidth: Float
    /**
     * This is the height of every cell, set in init from the reduced height and the row count.
     */
    private val rowHeight: Float
    private val height: Int

    /**
     * Stored as the cell's tag so a recycled cell can be rebound without searching its children.
     */
    inner class StickerViewHolder {
        var imageView: ImageView? = null
        var textView: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        var viewHolder: StickerViewHolder
        if (convertView == null) {
            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rowHeight.toInt()
            )
            val linearHolder = LinearLayout(mContext)
            linearHolder.layoutParams = layoutParams
            linearHolder.orientation = LinearLayout.VERTICAL
            linearHolder.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
            linearHolder.setVerticalGravity(Gravity.CENTER)
            val imageView = ImageView(mContext)
            val textView = TextView(mContext)
            val imageParam = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The image is a fixed 63dp square and does not depend on columnWidth.
            imageParam.width = DensityUtils.dip2px(mContext, 63f)
            imageParam.height = DensityUtils.dip2px(mContext, 63f)
            imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imageView.layoutParams = imageParam
            val textParam = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.textSize = 12f
            textView.setTextColor(mContext.resources.getColor(R.color.gray))
            textView.gravity = Gravity.CENTER_HORIZONTAL
            textView.layoutParams = textParam
            linearHolder.addView(imageView)
            linearHolder.addView(textView)
            convertView = linearHolder
            viewHolder = StickerViewHolder()
            viewHolder.imageView = imageView
            viewHolder.textView = textView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as StickerViewHolder
        }
        // position counts from the start of this page, so adding startIndex gives the index in the
        // whole group.
        val realIndex = startIndex + position
        // A position past the group's end returns the cell without binding an image or label.
        if (realIndex >= category!!.stickers.size) return convertView
        // A null sticker entry also leaves the cell unbound.
        val image = category.stickers[realIndex] ?: return convertView
        val imagePath: String? = EmojiGroupManager.Companion.instance.getImagePath(image.category, image.name)
        ImageLoader.getInstance().displayImage(imagePath, viewHolder.imageView)
        // The label is hidden when the tag is empty, so the cell shows only the image.
        viewHolder.textView!!.visibility = if (TextUtils.isEmpty(image.tag)) View.GONE else View.VISIBLE
        viewHolder.textView!!.text = image.tag
        return convertView
    }

    override fun getItem(position: Int): Any? {
        return category!!.stickers[startIndex + position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the global index, which lets click handlers look up the sticker without
        // knowing the page.
        return (startIndex + position).toLong()
    }

    override fun getCount(): Int {
        // Only the last page is shortened; with 19 stickers, startIndex 16 and 8 per page, min(3,
        // 8) gives 3 cells.
        return Math.min(category!!.stickers.size - startIndex, EmojiLayout.Companion.stickerPerPage)
    }

    init {
        columnWidth = 1.0f * width / EmojiLayout.Companion.stickerColumns
        // 131dp is removed before rows are sized; with 800px and 131dp equal to 393px, 407px
        // remain, and with 2 sticker rows each row is 407 / 3 ≈ 135.7px.
        this.height = height - DisplayUtils.dpToPx(131)
        rowHeight = 1.0f * this.height / (1 + EmojiLayout.Companion.stickerRows)
        mContext = context
    }
}
