package com.ellelix.zcgamesdk.adapter

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.MessageBean
import com.ellelix.zcgamesdk.util.DateCompat
import com.ellelix.zcgamesdk.util.Util

/**
 * 我的消息: the user's messages, paged 20 at a time, with a load-more footer.
 */
class MessageAdapter(items: List<MessageBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Footer states. NORMAL is idle, LOADING is fetching, FAIL waits for a tap to retry, COMPLETED
     * means no more pages.
     */
    companion object {
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4

        // View types are the layout ids, inflated directly in onCreateViewHolder.
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout", "zc_adapter_loadmore_item")
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout", "zc_adapter_message_item")
    }
    private val mItems: MutableList<MessageBean> = mutableListOf()

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * A page shorter than this is taken as the last.
     */
    private val mPageSize = 20
    private var mLoadState = NORMAL

    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var itemActionHandler: ItemActionHandler<in MessageBean>? = null

    /**
     * A first page shorter than mPageSize means there is nothing more to fetch.
     */
    init {
        mItems.addAll(items)
        // For example, 20 items leave NORMAL and 7 give COMPLETED. An empty list is COMPLETED and
        // shows no footer.
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
    }

    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mLoadState != COMPLETED && onLoadMoreListener != null) {
                // With 20 rows plus the footer (21), loading starts once row 15 is the last
                // visible one.
                val lastVisiblePosition = recyclerView.findLastVisiblePosition()
                // Loads the next page once the last visible row is within 6 of the end; only from
                // NORMAL, so a running load is not repeated and a failed one waits for a tap.
                if (lastVisiblePosition >= itemCount - 6 && mLoadState == NORMAL) {
                    onLoadMore()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A non-empty list gets one footer row.
        return if (mItems.isEmpty()) 0 else mItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the footer. An empty list has no positions.
        return if (mItems.isEmpty() || position != itemCount - 1) {
            VIEW_TYPE_ITEM
        } else {
            VIEW_TYPE_LOAD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD) {
            // The view type is itself the layout id to inflate.
            LoadMoreHolder(inflater.inflate(VIEW_TYPE_LOAD, parent, false))
        } else {
            MessageHolder(inflater.inflate(VIEW_TYPE_ITEM, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_LOAD) {
            bindLoad(holder as LoadMoreHolder)
        } else {
            bindItem(holder as MessageHolder, position)
        }
    }

    private fun bindItem(holder: MessageHolder, position: Int) {
        val item = mItems[position]
        holder.title.text = item.title
        holder.content.text = item.content
        holder.time.text = DateCompat.getDateString(item.addtime, "yyyy-MM-dd HH:mm:ss")
        holder.itemView.setOnClickListener {
            // The row's current place, in case rows were added since it was bound.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION && pos < mItems.size) {
                itemActionHandler?.onItemClick(mItems[pos], pos)
            }
        }
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        // A tap calls the listener directly and leaves mLoadState as it is. The isEnabled values
        // below let taps through only in NORMAL and FAIL, since a disabled view does not fire its
        // click listener.
        holder.itemView.setOnClickListener {
            onLoadMoreListener?.onLoadMore()
        }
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
                // The footer row stays in place with its text hidden.
                holder.loadStateText.visibility = View.GONE
            }
        }
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setItemActionHandler(actionHandler: ItemActionHandler<in MessageBean>) {
        this.itemActionHandler = actionHandler
    }

    /**
     * The caller reports how a load ended through one of these three; each redraws the footer.
     */
    fun onFinishLoad() {
        mLoadState = NORMAL
        // itemCount - 1 is the footer's position.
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

    fun add(items: List<MessageBean>) {
        // A short page is the last one.
        if (items.size < mPageSize) {
            // The state is set before the rows are added, so the footer redraw below shows the
            // final state.
            mLoadState = COMPLETED
        }
        mItems.addAll(items)
        // The new rows go where the footer was.
        notifyItemRangeInserted(itemCount - 1 - items.size, items.size)
        notifyItemChanged(itemCount - 1)
    }

    private fun onLoadMore() {
        // This is set before the listener runs, so scroll events during the load do not start
        // another.
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()
        // Posted: RecyclerView rejects adapter changes from inside onScrolled.
        mHandler.post {
            notifyItemChanged(itemCount - 1)
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(Util.getIdByName("id", "zc_message_title"))
        val content = view.findViewById<TextView>(Util.getIdByName("id", "zc_message_content"))
        val time = view.findViewById<TextView>(Util.getIdByName("id", "zc_message_time"))
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Throws at bind if the load-more layout lacks load_state_text.
         */
        val loadStateText: TextView = view.findViewById<TextView>(Util.getIdByName("id", "load_state_text"))!!
    }
}
