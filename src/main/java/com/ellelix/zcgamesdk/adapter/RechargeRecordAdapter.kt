/*
 * Shows a paged list of recharge records in a RecyclerView, followed by one footer row that
 * reports the load-more state. The adapter keeps the records in mItems and tracks a state that is
 * one of NORMAL, LOADING, FAIL or COMPLETED. A scroll near the end, or a tap on the footer, calls
 * onLoadMore, which sets LOADING and asks the OnLoadMoreListener to fetch the next page. The
 * caller reports back through add, onFinishLoad, onLoadFail or onCompleted, and each of these sets
 * the state and redraws the footer. A page shorter than Constant.LIMIT switches the list to
 * COMPLETED.
 */
package com.ellelix.zcgamesdk.adapter

import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.RechargeRecordBean
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.DateCompat
import com.ellelix.zcgamesdk.util.Util

/**
 * 消费记录
 */
class RechargeRecordAdapter(items: List<RechargeRecordBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4

        /**
         * These layout resource ids are also used as the view types, and onCreateViewHolder
         * inflates whichever one matches.
         */
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout", "zc_adapter_loadmore_item")
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout", "zc_adapter_consume_item")
    }
    private val mItems: MutableList<RechargeRecordBean> = mutableListOf()

    private val mHandler = Handler()
    private val mPageSize = Constant.LIMIT
    /**
     * Starts as NORMAL, and init switches it to COMPLETED when the first page is already short.
     */
    private var mLoadState = NORMAL

    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var itemActionHandler: ItemActionHandler<in RechargeRecordBean>? = null

    init {
        mItems.addAll(items)
        // A first page shorter than mPageSize means there is nothing more to fetch, so scrolling
        // never starts a load.
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
    }

    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mLoadState != COMPLETED && onLoadMoreListener != null) {
                val lastVisiblePosition = recyclerView.findLastVisiblePosition()
                // Loading starts before the real end: with 20 records plus the footer, itemCount
                // is 21, so it fires once position 15 is visible. It fires only in NORMAL, so
                // LOADING cannot start a second request, and FAIL waits for a footer tap.
                if (lastVisiblePosition >= itemCount - 6) {
                    if (mLoadState == NORMAL) {
                        onLoadMore()
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the footer. An empty list shows nothing, not even the footer.
        return if (mItems.isEmpty()) 0 else mItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the footer, and every earlier position maps to mItems.
        return if (mItems.isEmpty() || position != itemCount - 1) {
            VIEW_TYPE_ITEM
        } else {
            VIEW_TYPE_LOAD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD) {
            val view = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
            LoadMoreHolder(view)
        } else {
            val view = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
            RechargeRecordHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = holder.itemViewType
        if (type == VIEW_TYPE_LOAD) {
            bindLoad(holder as LoadMoreHolder)
        } else {
            bindItem(holder as RechargeRecordHolder, position)
        }
    }

    private fun bindItem(holder: RechargeRecordHolder, position: Int) {
        // The position indexes mItems directly because the footer comes after all the records.
        val item = mItems[position]
        holder.time.text = DateCompat.getDateString(item.addtime, "yyyy-MM-dd HH:mm:ss")
        holder.name.text = item.remarks
        holder.amount.text = "￥" + item.amount
        // A positive income_type is drawn green, and every other value is drawn red.
        if(item.income_type>0){
            holder.amount.setTextColor(Color.parseColor("#4AC553"))
        }else{
            holder.amount.setTextColor(Color.parseColor("#FF5D5D"))
        }
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        // The footer click goes through onLoadMore, so mLoadState is LOADING until the load ends.
        holder.itemView.setOnClickListener {
            onLoadMore()
        }
        // In COMPLETED the footer row remains but its text is hidden and it is disabled, so taps
        // do nothing. NORMAL and FAIL keep it tappable.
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
                holder.itemView.isEnabled = true//加载失败，可以点击重试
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

    fun setItemActionHandler(actionHandler: ItemActionHandler<in RechargeRecordBean>) {
        this.itemActionHandler = actionHandler
    }

    /**
     * The caller reports a finished page here. Resetting to NORMAL lets the scroll listener
     * trigger again.
     */
    fun onFinishLoad() {
        mLoadState = NORMAL
        notifyItemChanged(itemCount - 1)
    }

    fun onLoadFail() {
        mLoadState = FAIL
        notifyItemChanged(itemCount - 1)
    }

    fun onCompleted() {
        mLoadState = COMPLETED
        notifyItemChanged(itemCount - 1)
    }

    /**
     * A short page marks COMPLETED before the insert, so the footer is bound in its final state.
     */
    fun add(items: List<RechargeRecordBean>) {
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
        mItems.addAll(items)
        // The start index is the old record count, just before the footer: with 20 existing
        // records and 10 new ones, itemCount is 31, so the range starts at 31-1-10=20 and covers
        // 10 rows.
        notifyItemRangeInserted(itemCount - 1 - items.size, items.size)
    }

    private fun onLoadMore() {
        // LOADING is set before the listener runs, so a reply that arrives synchronously through
        // onLoadFail or onCompleted overwrites it rather than being overwritten.
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()
        // The footer refresh is posted because onScrolled runs inside a scroll pass, where
        // RecyclerView rejects adapter change notifications.
        mHandler.post {
            notifyItemChanged(itemCount - 1)
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private class RechargeRecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_consume_name"))
        val amount = view.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_consume_amount"))
        val time = view.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_consume_time"))
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws at holder creation if the footer layout lacks this id.
         */
        val loadStateText: TextView = view.findViewById<TextView>(Util.getIdByName("id", "load_state_text"))!!
    }
}
