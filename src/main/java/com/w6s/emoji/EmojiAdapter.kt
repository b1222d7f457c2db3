/*
 * Supplies one page of emoji cells to a list view. Each page shows a window of EmojiManager's
 * emoji list that starts at startIndex and holds at most EmojiLayout.emojiPerPage items. Cell and
 * emoji sizes are derived once from the container size passed in. getView builds a cell only when
 * no recycled view is given, and reuses that cell's holder afterwards.
 */
package com.w6s.emoji

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import com.selnotro.atwork.infrastructure.utils.DensityUtils
import com.rockerhieu.emojicon.EmojiconTextView
import com.rockerhieu.emojicon.emoji.Emojicon

class EmojiAdapter(context: Context, private val containerWidth: Int, height: Int, private val startIndex: Int) : BaseAdapter() {

    private val availableHeight = height - DisplayUtils.dpToPx(35)
    private val mContext: Context = context
    private val cellWidth = containerWidth * 1f / EmojiLayout.emojiColumns
    /**
     * The height is split into emojiRows + 1 bands, less a 20 px gap. For example, an
     * availableHeight of 500 gives 500 / 5 - 20 = 80, and a containerWidth of 800 gives a
     * cellWidth of 100, so emojiSize becomes min(80, 64) = 64.
     */
    private val cellHeight = availableHeight * 1f / (EmojiLayout.emojiRows + 1) - 20
    private val emojiSize = Math.min(cellWidth * 0.8f, cellHeight * 0.8f)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var cView = convertView
        var holder: EmojiViewHolder? = null
        if (cView == null) {
            cView = RelativeLayout(mContext)
            val flp = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight.toInt())
            cView.setLayoutParams(flp)
            cView.setGravity(Gravity.BOTTOM)
            val emojiView = EmojiconTextView(mContext)
            emojiView.setEmojiconSize(DensityUtils.dip2px(mContext, 24f))
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.width = emojiSize.toInt()
            layoutParams.height = emojiSize.toInt()
            emojiView.gravity = Gravity.CENTER_HORIZONTAL
            emojiView.layoutParams = layoutParams
            cView.addView(emojiView)

            holder = EmojiViewHolder()
            holder!!.emojiView = emojiView
            cView.tag = holder
        } else holder = cView.tag as EmojiViewHolder
        val emojiWithName = getItem(position) as Emojicon
        holder!!.emojiView!!.text = emojiWithName.emoji
        return cView
    }

    override fun getItem(position: Int): Any {
        return EmojiManager.getInstance().emojis[getItemId(position).toInt()]
    }

    override fun getItemId(position: Int): Long {
        return (startIndex + position).toLong()
    }

    override fun getCount(): Int {
        // The last page may be short: with 70 emojis and a startIndex of 64, the count is min(6,
        // 32) = 6.
        return Math.min(EmojiManager.getInstance().emojiCount - startIndex, EmojiLayout.emojiPerPage)
    }

    inner internal class EmojiViewHolder {
        var emojiView: EmojiconTextView? = null
    }
}
