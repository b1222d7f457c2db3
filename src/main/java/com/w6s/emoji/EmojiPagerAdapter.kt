/*
 * Builds the pages of a ViewPager for one emoji or sticker category: category 0 pages through the
 * full emoji list, and any other id pages through the stickers of the group stored under that id.
 * The constructor fixes the page count, and instantiateItem then builds each page as a centered
 * GridView inside a RelativeLayout, with an adapter that starts at that page's offset. The grid is
 * tagged with its page number, so the click listeners can turn a cell back into an emoji or
 * sticker and pass it to the EmojiSelectListener.
 */
package com.w6s.emoji

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.RelativeLayout
import kotlin.math.ceil

class EmojiPagerAdapter : PagerAdapter {
    private var pageCount = 0
    private var width = 0
    private var height = 0
    private var categoryId = 0
    private var listener: EmojiSelectListener? = null

    constructor(width: Int, height: Int, categoryId: Int, listener: EmojiSelectListener?) {
        this.width = width
        this.height = height
        this.listener = listener
        this.categoryId = categoryId
        // Page count is a ceiling division, so a partial last page still counts; for example, 45
        // items at 20 per page gives 3 pages.
        pageCount = if (categoryId == 0) {
            ceil(EmojiManager.getInstance().emojiCount.toFloat() / EmojiLayout.Companion.emojiPerPage).toInt()
        } else {
            // categoryId must have an entry in groups; the !! throws otherwise.
            val group = EmojiGroupManager.instance.groups[this.categoryId]!!
            Math.ceil((group.stickers.size.toFloat() / EmojiLayout.Companion.stickerPerPage).toDouble()).toInt()
        }
    }

    override fun getCount(): Int {
        // always at least one page
        return if (pageCount == 0) 1 else pageCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        // wrap for gridview
        val root = RelativeLayout(context)
        root.gravity = Gravity.CENTER
        val gv = GridView(context)
        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        gv.layoutParams = layoutParams
        gv.gravity = Gravity.CENTER
        // The page index is stored on the grid so stickerClickListener can turn a page-local
        // position into a group index.
        gv.tag = position
        if (categoryId == 0) {
            gv.onItemClickListener = emojiClickListener
            // Each page's adapter starts at position * emojiPerPage; with 20 per page, page 2
            // starts at emoji 40.
            gv.adapter = EmojiAdapter(context, width, height, position * EmojiLayout.Companion.emojiPerPage)
            gv.numColumns = EmojiLayout.Companion.emojiColumns
        } else {
            val group = EmojiGroupManager.instance.groups[categoryId]!!
            val gp = EmojiGroupManager.instance.getGroup(group.name)
            gv.onItemClickListener = stickerClickListener
            gv.adapter = StickerAdapter(context, gp, width, height, position * EmojiLayout.Companion.stickerPerPage)
            gv.numColumns = EmojiLayout.Companion.stickerColumns
        }
        root.addView(gv)
        // The root is both attached and returned as the page key, which is why isViewFromObject
        // compares by identity and destroyItem removes it directly.
        container.addView(root)
        return root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * The reported item id is used directly as an index into the full emoji list, so the grid's
     * ids must be global indices.
     */
    private val emojiClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> if (listener != null) listener!!.onEmojiSelected(EmojiManager.getInstance().emojis[id.toInt()]) }

    private val stickerClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val currentGroup = EmojiGroupManager.instance.groups[categoryId]!!
        val stickers = currentGroup.stickers
        val page = parent.tag as Int
        // For example, with 8 stickers per page, cell 3 on page 2 maps to sticker 19.
        val realIndex = position + page * EmojiLayout.Companion.stickerPerPage
        // Clicks past the end of the group are ignored.
        if (realIndex >= stickers.size) return@OnItemClickListener
        if (listener != null) {
            val sticker = stickers[realIndex]
            if (listener != null) listener!!.onStickerSelected(sticker)
        }
    }
}
