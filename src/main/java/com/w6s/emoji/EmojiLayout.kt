/*
 * Builds an emoji and sticker picker from a row of tabs, a ViewPager of pages for the selected
 * tab, and a row of page indicator dots. Nothing is inflated until the first onSizeChanged,
 * because the measured width and height are handed to each EmojiPagerAdapter. Until then the
 * lateinit views are unset, so setters that touch them check isInitialized first. Selecting a tab,
 * by a click or at start-up, rebuilds the pager adapter and the indicators, and page scrolling
 * keeps the indicators in step.
 */
package com.w6s.emoji

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.util.valueIterator
import com.rockerhieu.emojicon.R

class EmojiLayout : LinearLayout, View.OnClickListener {

    companion object {
        val emojiColumns = 8
        val emojiRows = 4

        /**
         * Page capacities are 8 × 4 = 32 emojis and 4 × 2 = 8 stickers, and the page counts in
         * setCurPageCommon divide by these.
         */
        var emojiPerPage = emojiColumns * emojiRows
            private set

        val stickerColumns = 4
        val stickerRows = 2

        var stickerPerPage = stickerColumns * stickerRows
            private set
    }


    private lateinit var emotionPager: ViewPager
    private lateinit var pageNumberLayout: LinearLayout
    private lateinit var tabContainer: LinearLayout
    private lateinit var emotionAddLayout: RelativeLayout
    private var measuredWidth = 0
    private var measuredHeight = 0
    private var selectedTab = 0
    private val tabViews = SparseArray<View>()
    private var tabCount = 0
    private lateinit var mContext: Context


    var emotionSelectedListener: EmojiSelectListener? = null
        set(value) {
            if (null != value) {
                field = value
            }
        }

    var emotionExtClickListener: ViewClickListener? = null
        set(value) {
            if (null != value) {
                field = value
            }
        }

    var emotionAddVisiable = false
        set(value) {
            field = value
            // Before inflation only the flag is stored; init copies it onto the layout afterwards.
            if (this::emotionAddLayout.isInitialized) {
                emotionAddLayout.visibility = if (value) View.VISIBLE else View.GONE
            }
        }

    var emotionSettingVisiable = false

    var showStick = true

    private var burnMode = false

    /**
     * Only stores the flag, unlike setBurnMode, which also recolours the tabs once they exist.
     */
    fun setBurn(burn: Boolean) {
        burnMode = burn
    }

    fun setBurnMode(burn: Boolean) {
        burnMode = burn
        if (!this::tabContainer.isInitialized) return
        if (burn) {
            tabContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.burn_mode))
            for (view in tabViews.valueIterator()) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.burn_mode))
            }
        } else {
            for (view in tabViews.valueIterator()) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
            tabContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
    }

    var mMessageEditText: EditText? = null

    constructor(context: Context): super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        mContext = context
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = measureWidth(widthMeasureSpec)
        measuredHeight = measureHeight(heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Inflation and listeners wait for a real size, since setupPagerAdapter passes measuredWidth
     * and measuredHeight on to the adapter. Later size changes only rebuild the pages for the new
     * size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (this::emotionPager.isInitialized) {
            setupPagerAdapter(selectedTab)
            return
        }
        init()
        setupListeners()
    }

    /**
     * 测量宽度
     */
    private fun measureWidth(widthMeasureSpec: Int): Int {
        var result: Int
        val specMode = View.MeasureSpec.getMode(widthMeasureSpec)

        var specSize = View.MeasureSpec.getSize(widthMeasureSpec)
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            // When the spec is not EXACTLY, the view asks for 200 dp, shrunk to the spec size
            // under AT_MOST; for example, an AT_MOST spec of 150 px yields 150 px whenever 200 dp
            // is larger.
            result = DisplayUtils.dpToPx(200)
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
            specSize = result
        }
        return specSize
    }

    /**
     * 测量高度
     */
    private fun measureHeight(heightMeasureSpec: Int): Int {
        var result: Int
        val specMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var specSize = View.MeasureSpec.getSize(heightMeasureSpec)
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            result = DisplayUtils.dpToPx(200)
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
            specSize = result
        }
        return specSize
    }

    private fun init() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.emotion_layout, this)

        emotionPager = findViewById<View>(R.id.vpEmotioin) as ViewPager
        pageNumberLayout = findViewById<View>(R.id.llPageNumber) as LinearLayout
        tabContainer = findViewById<View>(R.id.llTabContainer) as LinearLayout
        emotionAddLayout = findViewById<View>(R.id.rlEmotionAdd) as RelativeLayout
        // The self-assignment runs the setter now that emotionAddLayout exists, which applies a
        // visibility chosen before inflation.
        emotionAddVisiable = emotionAddVisiable
        initTabs()
    }

    private fun initTabs() {
        //tab - emoji
        val emojiTab = EmojiTab(mContext, R.drawable.ic_tab_emoji)
        tabContainer.addView(emojiTab)
        // Keys in tabViews are 0 for the emoji tab and each sticker group's own key. Clicks and
        // selectTab look tabs up by child position, so the two only line up when the group keys
        // run 1, 2, 3 in sorted order.
        tabViews.put(0, emojiTab)

        //tab - sticker
        if (showStick) {
            for ((key, value) in EmojiGroupManager.instance.groups.toSortedMap()) {
                val groupTab = EmojiTab(mContext, value!!.iconUri)
                tabContainer.addView(groupTab)
                tabViews.put(key, groupTab)
            }
        }
        // This runs before setupListeners sets tabCount, so the reset loop in selectTab does
        // nothing here; only tab 0 gets the pressed background, and the first pager adapter is
        // built.
        selectTab(0)
    }

    private fun setupListeners() {
        if (this::tabContainer.isInitialized) {
            tabCount = tabContainer.childCount
            for (i in 0..tabCount - 1) {
                val tab = tabContainer.getChildAt(i)
                // The tag holds the child position, which onClick passes on as the tab index.
                tab.tag = i
                tab.setOnClickListener(this)
            }
        }
        emotionPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Indicators follow onPageScrolled, which fires repeatedly during a swipe with
                // position set to the leftmost visible page.
                setCurPageCommon(position)
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        emotionAddLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                emotionExtClickListener?.onViewClick(v)
            }
        })
    }

    private fun setCurPageCommon(page: Int) {
        // The page count is the item count divided by the per-page capacity, rounded up: 70 emojis
        // give ceil(70 / 32) = 3 pages, and a sticker group of 10 gives ceil(10 / 8) = 2.
        if (selectedTab == 0) updatePageNumbers(page, Math.ceil((EmojiManager.getInstance().emojiCount.toFloat() / emojiPerPage).toDouble()).toInt())
        else updatePageNumbers(page, Math.ceil((EmojiGroupManager.instance.groups[selectedTab]!!.stickers.size.toFloat() / stickerPerPage.toFloat()).toDouble()).toInt())
    }

    override fun onClick(v: View) {
        // The tab is stored before selectTab so that setCurPageCommon, called further down, reads
        // the right group.
        selectedTab = v.tag as Int
        selectTab(selectedTab)
    }

    private fun selectTab(index: Int) {
        for (i in 0..tabCount - 1) {
            val tab = tabViews.get(i)
            // In burn mode the backgrounds are left alone, which keeps the colour setBurnMode
            // applied.
            if (!burnMode) {
                tab.setBackgroundResource(R.drawable.shape_tab_normal)
            }
        }
        if(!burnMode) {
            tabViews.get(index).setBackgroundResource(R.drawable.shape_tab_press)
        }
        setupPagerAdapter(index)
    }

    private fun setupPagerAdapter(tabIndex: Int) {
        // A new adapter is built on every call with the current measured size, so a size change or
        // a tab switch redraws every page.
        val adapter = EmojiPagerAdapter(measuredWidth, measuredHeight, tabIndex, emotionSelectedListener)
        emotionPager.adapter = adapter
        // Clearing the dots first makes updatePageNumbers create a fresh set sized to the new
        // tab's page count.
        pageNumberLayout.removeAllViews()
        setCurPageCommon(0)
    }

    /**
     * 更新页码
     */
    private fun updatePageNumbers(currentPage: Int, pageCount: Int) {
        val pageSize = pageNumberLayout.childCount
        // Existing dots are reused. With 3 dots and 2 pages, dots 0 and 1 are reset and dot 2 is
        // hidden; with 2 dots and 3 pages, dots 0 and 1 are reused and a third is created.
        val maxSize = Math.max(pageSize, pageCount)

        var view: ImageView?

        for (i in 0..maxSize - 1) {
            if (pageCount <= pageSize) {
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).visibility = View.GONE
                    continue
                } else view = pageNumberLayout.getChildAt(i) as ImageView
                view.setBackgroundResource(R.drawable.selector_view_pager_indicator)
            } else if (i < pageSize) view = pageNumberLayout.getChildAt(i) as ImageView
            else {
                view = ImageView(mContext)
                view.setBackgroundResource(R.drawable.selector_view_pager_indicator)
                val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                view.layoutParams = params
                params.setMargins(10, 10, 10, 10)
                pageNumberLayout.addView(view)
            }
            view.id = i
            view.isSelected = i == currentPage
            view.visibility = View.VISIBLE
        }
    }
}
