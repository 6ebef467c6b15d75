/*
 * Builds ViewPager pages for a fixed list of eight panel entries. getCount rounds up to whole
 * pages of PAGE_SIZE. instantiateItem builds each page view from scratch and adds it to the
 * container, and destroyItem removes it again. The view itself serves as the page key. A click on
 * an entry goes to the handler set by setItemActionHandler, together with that entry's list index.
 */
package com.ellelix.zcgamesdk.module.center.panel

import android.content.res.Configuration
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.CenterFunc
import com.ellelix.zcgamesdk.util.Util

/**
 * Pages of the user centre's function panel: 8 entries, 4 per page, laid out as a 2x2 grid in
 * portrait and as one row of 4 in landscape. An entry's position is the code UserCenterFrag acts on.
 */
class PanelPageAdapter(private val orientation: Int) : PagerAdapter() {
    companion object {
        /**
         * Cells per page, which is also the column count in landscape, so a landscape page is a
         * single row.
         */
        private const val PAGE_SIZE = 4
    }

    /**
     * List order sets the index given to the click handler, so entry 1 is index 0. Each entry's
     * icon and label are looked up under the same resource name.
     */
    private val funcs: List<CenterFunc> = listOf(
        func(1, "zc_panel_subaccount"),   // 小号管理
        func(2, "zc_panel_safety"),       // 账号安全
        func(3, "zc_panel_record"),       // 充值记录
        func(4, "zc_panel_message"),      // 我的消息
        func(5, "zc_panel_gift"),         // 福利礼包
        func(6, "zc_panel_coupon"),       // 代金券
        func(7, "zc_panel_invite"),       // 邀请好友
        func(8, "zc_panel_service")       // 联系客服
    )

    /**
     * Null until set; clicks made before then do nothing, because the call is skipped on null.
     */
    private var itemActionHandler: ItemActionHandler<CenterFunc>? = null

    /**
     * Builds an entry from its code and the drawable and string resources that share one name.
     */
    private fun func(position: Int, name: String) =
        CenterFunc(position, Util.getIdByName("drawable", name), Util.getIdByName("string", name))

    fun setItemActionHandler(handler: ItemActionHandler<CenterFunc>) {
        itemActionHandler = handler
    }

    /** Rebuilds the pages from the entries. */
    fun notifyDataChanged() {
        // This works only because getItemPosition returns POSITION_NONE. Otherwise the pager would
        // keep its existing pages and nothing would be rebuilt.
        notifyDataSetChanged()
    }

    /**
     * Ceiling division: 8 entries at 4 per page gives (8 + 3) / 4 = 2 pages, and 9 entries would
     * give 3.
     */
    override fun getCount(): Int = (funcs.size + PAGE_SIZE - 1) / PAGE_SIZE

    /**
     * instantiateItem returns the page view itself, so an identity check matches each page to its
     * key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    // Every page is built again on a data change.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = buildPage(container, position)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private fun buildPage(container: ViewGroup, page: Int): View {
        val context = container.context
        // Portrait uses 2 columns, so the 4 cells form 2 rows of 2; landscape uses 4 columns and
        // one row.
        val columns = if (orientation == Configuration.ORIENTATION_LANDSCAPE) PAGE_SIZE else 2
        val pageView = LinearLayout(context)
        pageView.orientation = LinearLayout.VERTICAL
        var row: LinearLayout? = null
        for (cell in 0 until PAGE_SIZE) {
            // A new row starts at each multiple of columns. Cell 0 always starts one, so row is
            // set before the non-null assertions below.
            if (cell % columns == 0) {
                row = LinearLayout(context)
                row.orientation = LinearLayout.HORIZONTAL
                // Height 0 with weight 1 splits the page height equally between the rows.
                pageView.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
            // For example, page 1, cell 2 maps to index 1 * 4 + 2 = 6, the seventh entry.
            val index = page * PAGE_SIZE + cell
            // A short last page keeps its grid with empty cells.
            val item = if (index < funcs.size) buildItem(row!!, index) else View(context)
            // Width 0 with weight 1 gives every cell, empty ones included, an equal column width.
            row!!.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        return pageView
    }

    private fun buildItem(row: ViewGroup, index: Int): View {
        val func = funcs[index]
        // Inflated with the row as parent but not attached, so buildPage can add it with its own
        // weighted layout params.
        val item = LayoutInflater.from(row.context).inflate(Util.getIdByName("layout", "zc_panel_item"), row, false)
        item.findViewById<ImageView>(Util.getIdByName("id", "zc_panel_item_icon")).setImageResource(func.icon)
        item.findViewById<TextView>(Util.getIdByName("id", "zc_panel_item_text")).setText(func.str)
        item.setOnClickListener {
            // Passes the captured 0-based index, not the entry's own code; for example, the coupon
            // entry reports index 5.
            itemActionHandler?.onItemClick(func, index)
        }
        return item
    }
}
