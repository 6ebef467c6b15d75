/*
 * Shows a list of CouponBean rows followed by one footer row whose text follows a load state held
 * in mLoadState (NORMAL, LOADING, FAIL, COMPLETED). Scrolling the footer into view through
 * onScrollListener, or tapping the footer, calls the registered OnLoadMoreListener. The caller
 * then reports back through add, onFinishLoad, onLoadFail or onCompleted. The three state methods
 * rebind the footer. Each row's button sends an obtainCoupon request through
 * LoginRepository.anyCallback and marks the row received on success. Any page shorter than
 * mPageSize (10) switches the state to COMPLETED.
 */
package com.ellelix.zcgamesdk.adapter

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.util.DateCompat
import com.ellelix.zcgamesdk.util.Util

class CouponAdapter(items: List<CouponBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds data rows only; the footer is not stored here but added by getItemCount.
     */
    val mItems = mutableListOf<CouponBean>()
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var itemActionHandler: ItemActionHandler<in CouponBean>? = null
    private val mHandler = Handler()
    private val mPageSize = 10
    /**
     * Starts as NORMAL; init, add, onLoadMore and the three public state methods change it, and
     * bindLoad and the scroll listener read it.
     */
    private var mLoadState: Int = NORMAL

    val onScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Once COMPLETED, or while no listener is set, scrolling never starts a load.
            if (mLoadState == COMPLETED || onLoadMoreListener == null) {
                return
            }
            val lastPosition = recyclerView.findLastVisiblePosition()
            // Fires only when the last position (the footer) is visible and the state is NORMAL,
            // so scrolling in LOADING or FAIL sends no repeat request; after FAIL a footer tap is
            // needed.
            if (lastPosition == itemCount - 1 && mLoadState == NORMAL) {
                onLoadMore()
            }
        }
    }

    init {
        mItems.addAll(items)
        // For example, 7 initial items is fewer than 10, so the list starts COMPLETED and
        // scrolling never loads more.
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
    }

    override fun getItemCount(): Int {
        // Adds one footer row when there is data: 10 items give 11 rows, while 0 items give 0
        // rows, so an empty list shows no footer.
        return if (mItems.isEmpty()) 0 else mItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (mItems.isEmpty() || position != itemCount - 1) VIEW_TYPE_ITEM else VIEW_TYPE_LOAD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when {
            viewType == VIEW_TYPE_LOAD -> {
                // The view type is itself a layout resource id (see the companion), so it is
                // passed straight to inflate.
                val view = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
                return LoadMoreHolder(view)
            }
            else -> {
                val view = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
                return CouponHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when {
            viewType == VIEW_TYPE_LOAD -> bindLoad(holder as LoadMoreHolder)
            else -> bindItem(holder as CouponHolder, position)
        }
    }

    private fun bindItem(holder: CouponHolder, position: Int) {
        var couponBean = mItems[position]
        // Going through Float and then Int drops any fraction, so 12.5 is shown as 12.
        holder.value.text = "${couponBean.value.toFloat().toInt()}"
        holder.title.text = "充值满${couponBean.condition}可用"
        var desc = "适用于"
        // Appends each game name followed by a separator; with no games only the prefix is left.
        couponBean.games.forEach { game ->
            desc += "《${game.name}》、"
        }
        // drop the trailing separator
        desc = desc.removeSuffix("、")
        holder.desc.text = desc
        // A received value of exactly 1 counts as taken; any other value leaves the button
        // enabled.
        holder.btn.isEnabled = couponBean.received != 1
        holder.btn.text = if (couponBean.received != 1) "领取" else "已领取"
        // The start and end dates are formatted with patterns that carry literal suffixes and then
        // joined into one line.
        holder.endtime.text = "${DateCompat.getDateString(couponBean.start_time, "yyyy.MM.dd至")}${DateCompat.getDateString(couponBean.end_time, "yyyy.MM.dd有效")}"
        holder.btn.setOnClickListener {
            // Blocks repeat taps while the request runs; onComplete makes the button clickable
            // again whatever the outcome.
            holder.btn.isClickable = false
            LoginRepository.anyCallback(
                Util.getFragmentActivity(it.context)
                , PluginApi.service().obtainCoupon(couponBean.id)
                , object : ResultCallBack<Any>() {
                override fun onComplete() {
                    holder.btn.isClickable = true
                }

                override fun onSuccess(result: Any?) {
                    // Writes into mItems so that a later rebind of this position keeps the
                    // received state; position is the one captured at bind time.
                    mItems[position].received = 1
                    couponBean = mItems[position]
                    holder.btn.text = "已领取"
                    holder.btn.isEnabled = false
                }
            })
        }
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        // A footer tap calls the listener directly and, unlike onLoadMore, leaves mLoadState
        // unchanged.
        holder.itemView.setOnClickListener {
            onLoadMoreListener?.onLoadMore()
        }
        // COMPLETED hides the text and disables the footer; NORMAL and FAIL leave it tappable.
        when (mLoadState) {
            NORMAL -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "点击加载更多"
            }
            LOADING -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.loadStateText.text = "加载中..."
                holder.itemView.isEnabled = false
            }
            FAIL -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "加载失败，点击重试"
            }
            COMPLETED -> {
                holder.loadStateText.text = "没有更多了"
                holder.itemView.isEnabled = false
                holder.loadStateText.visibility = View.GONE
            }
        }
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setItemActionHandler(actionHandler: ItemActionHandler<in CouponBean>) {
        this.itemActionHandler = actionHandler
    }

    /**
     * Each of these three sets the state and then rebinds only the footer, at itemCount - 1.
     */
    fun onFinishLoad() {
        mLoadState = NORMAL
        this.notifyItemChanged(itemCount - 1)
    }

    fun onLoadFail() {
        mLoadState = FAIL
        this.notifyItemChanged(itemCount - 1)
    }

    fun onCompleted() {
        mLoadState = COMPLETED
        this.notifyItemChanged(itemCount - 1)
    }

    fun add(items: List<CouponBean>) {
        // A short page means no further pages, so automatic loading stops after this insert.
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
        mItems.addAll(items)
        // After addAll, itemCount - 1 is the footer, so the insert is reported before the new rows,
        // at the old footer position.
        this.notifyItemRangeInserted(itemCount - 1 - items.size, items.size)
    }

    private fun onLoadMore() {
        // The state is set to LOADING before the listener runs, so further scroll events cannot
        // trigger a second load.
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()
        // Posting defers the footer rebind until the current scroll callback has returned, because
        // RecyclerView rejects adapter change notifications made during a scroll callback.
        mHandler.post { this.notifyItemChanged(itemCount - 1) }
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The id is looked up by name at run time; the !! throws if the inflated layout has no
         * such view.
         */
        val loadStateText: TextView = itemView.findViewById<TextView>(Util.getIdByName("id", "load_state_text"))!!
    }

    class CouponHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = itemView.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_coupon_value"))!!
        val title: TextView = itemView.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_coupon_title"))!!
        val endtime: TextView = itemView.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_coupon_endtime"))!!
        val desc: TextView = itemView.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_coupon_desc"))!!
        val btn: TextView = itemView.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_coupon_btn"))!!

    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    companion object {
        /**
         * Load states read by bindLoad and the scroll listener.
         */
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4
        /**
         * View types are layout resource ids resolved by name, which lets onCreateViewHolder
         * inflate a layout from the view type alone.
         */
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout", "zc_adapter_loadmore_item")
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout", "zc_adapter_coupon_item")
    }
}
