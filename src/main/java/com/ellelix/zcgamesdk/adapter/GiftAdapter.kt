/*
 * Shows a paged list of gift rows and section title rows, with one footer row after them for
 * loading more. mItems holds both kinds of row, and a row with isTitle == 1 is drawn as a title.
 * The footer sits at index mItems.size. mLoadState decides the footer text and whether scrolling
 * to the footer calls OnLoadMoreListener. The host reports each page through add and onFinishLoad,
 * onLoadFail or onCompleted. Claiming a gift calls obtainGift through LoginRepository, and on
 * success the adapter stores the returned code in the item and redraws that row in place.
 */
package com.ellelix.zcgamesdk.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.GiftBean
import com.ellelix.zcgamesdk.model.GiftCodeBean
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.Util
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class GiftAdapter(items: List<GiftBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemActionHandler: ItemActionHandler<GiftBean>? = null

    private var onLoadMoreListener: OnLoadMoreListener? = null

    /**
     * Holds titles and gifts in display order, so adapter positions below mItems.size index this
     * list directly.
     */
    internal val mItems: MutableList<GiftBean> = mutableListOf()

    /**
     * Posts the footer refresh to run after the scroll callback returns, because RecyclerView does
     * not accept change notifications while it is scrolling.
     */
    private val mHandler = Handler()

    /**
     * A page shorter than this means no more pages exist. For example, a first batch of 7 sets
     * COMPLETED, while a full batch of 10 leaves NORMAL so one more request can still run.
     */
    private val mPageSize = 10
    private var mLoadState = NORMAL


    init {
        mItems.addAll(items)
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
    }

    override fun getItemCount(): Int {
        // An empty list shows no rows at all, not even the footer. Five items give 6 rows, with
        // the footer at index 5.
        return if (mItems.isEmpty()) 0 else mItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The footer is checked first so that mItems is never indexed at mItems.size.
            !mItems.isEmpty() && position == itemCount - 1 -> VIEW_TYPE_LOAD
            mItems[position].isTitle == 1 -> VIEW_TYPE_TITLE
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            VIEW_TYPE_LOAD -> {
                // Each view type value is itself a layout resource id, so it is passed straight to
                // inflate.
                val view = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
                holder = LoadMoreHolder(view)
            }
            VIEW_TYPE_TITLE -> {
                val view = inflater.inflate(VIEW_TYPE_TITLE, parent, false)
                holder = GiftTitleHolder(view)
            }
            else -> {
                val view = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
                holder = GiftHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when (viewType) {
            VIEW_TYPE_LOAD -> bindLoad(holder as LoadMoreHolder)
            VIEW_TYPE_TITLE -> bindTitle(holder as GiftTitleHolder, position)
            else -> bindItem(holder as GiftHolder, position)
        }
    }

    //绑定item内容
    private fun bindTitle(holder: GiftTitleHolder, position: Int) {
        holder.title.text = mItems[position].name
        // The spacer shows only above a title at position 0. It is reset in the else branch
        // because holders are recycled.
        if (position == 0) {
            holder.blank.visibility = View.VISIBLE
        } else {
            holder.blank.visibility = View.GONE
        }
    }


    //绑定item内容
    private fun bindItem(holder: GiftHolder, position: Int) {
        var giftBean = mItems[position]
        holder.name.text = giftBean.name
        // Gives the share still unclaimed. For example, receive_count 3 and total 10 give 100 - 30
        // = 70.
        var percent: Double = 100 - (100 * giftBean.receive_count) / giftBean.total
        val df = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))
        percent = df.format(percent).toDouble()
        holder.percent.text = "$percent%"
        // The progress bar takes the whole-number part, so 70.0 gives 70.
        holder.progressbar.progress = percent.toInt()
        holder.des.text = giftBean.des
        // A claimed gift swaps the button and progress bar for the code and copy link. Both
        // branches set all four views because a recycled holder may still show the other state.
        if (giftBean.received == 1) {
            holder.btn.visibility = View.GONE
            holder.progressLayout.visibility = View.GONE
            holder.code.visibility = View.VISIBLE
            holder.code.text = "激活码：${giftBean.gift_code.code}"
            holder.copy.visibility = View.VISIBLE
        } else {
            holder.btn.visibility = View.VISIBLE
            holder.code.visibility = View.GONE
            holder.progressLayout.visibility = View.VISIBLE
            holder.copy.visibility = View.GONE
        }

        // giftBean is a var captured by this bind, and onSuccess reassigns it, so a copy made
        // after a claim uses the new code.
        holder.copy.setOnClickListener {
            if (giftBean.received == 1 || giftBean.gift_code != null) {
                val clipboardManager = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.primaryClip = ClipData.newPlainText(null, giftBean.gift_code.code)
                ToastView.makeText(it.context, "激活码已复制到剪切板")
            }
        }

        holder.btn.setOnClickListener {
            // This blocks repeat taps while the request runs. onComplete turns clicks back on
            // whatever the outcome.
            holder.btn.isClickable = false
            LoginRepository.anyCallback(Util.getFragmentActivity(it.context), PluginApi.service().obtainGift(giftBean.id) , object : ResultCallBack<GiftCodeBean>() {
                override fun onSuccess(result: GiftCodeBean?) {
                    // This writes through the position captured at bind time and then changes the
                    // bound views directly, without calling notifyItemChanged.
                    mItems[position].gift_code = result
                    mItems[position].received = 1
                    // Counting the new claim lowers the remaining share. For example, 3 of 10
                    // claimed becomes 4 of 10, and 70.0% becomes 60.0%.
                    mItems[position].receive_count += 1
                    giftBean = mItems[position]
                    holder.btn.visibility = View.GONE
                    holder.progressLayout.visibility = View.GONE
                    holder.code.visibility = View.VISIBLE
                    holder.code.text = "激活码：${giftBean.gift_code.code}"
                    holder.copy.visibility = View.VISIBLE
                    var percent: Double = 100 - (100 * giftBean.receive_count) / giftBean.total
                    val df = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))
                    percent = df.format(percent).toDouble()
                    holder.percent.text = "$percent%"
                    holder.progressbar.progress = percent.toInt()
                }

                override fun onComplete() {
                    holder.btn.isClickable = true
                }
            })
        }
    }

    /**
     * 绑定LoadMoreHolder数据
     */
    private fun bindLoad(holder: LoadMoreHolder) {
        // Taps reach the listener only while the footer is enabled, which is in NORMAL and FAIL. A
        // disabled view does not fire click listeners.
        holder.itemView.setOnClickListener {
            if (onLoadMoreListener != null) {
                onLoadMoreListener!!.onLoadMore()
            }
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
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "加载失败，点击重试"
            }
            // A finished list hides the footer text, so the footer row shows no text.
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

    fun setItemActionHandler(actionHandler: ItemActionHandler<GiftBean>) {
        this.itemActionHandler = actionHandler
    }


    /**
     * This overwrites any state that add set, including COMPLETED. So if onFinishLoad is called
     * after a short page, further loading is turned back on.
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
     * A short page marks the list finished before the rows are inserted.
     */
    fun add(items: List<GiftBean>) {
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
        this.mItems.addAll(items)
        // The new rows start where the footer stood; after addAll, itemCount - 1 is the footer
        // again, so the insert position is that index less the new rows.
        notifyItemRangeInserted(itemCount - 1 - items.size, items.size)
    }

    /**
     * LOADING is set before the listener runs, so later scroll events do not start a second
     * request until the host reports a result.
     */
    private fun onLoadMore() {
        mLoadState = LOADING

        if (onLoadMoreListener != null) {
            onLoadMoreListener!!.onLoadMore()
        }

        mHandler.post {
            notifyItemChanged(itemCount - 1)
        }

    }

    /**
     * 加载更多
     */
    interface OnLoadMoreListener {
        fun onLoadMore()
    }


    private class GiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up by resource name, and the !! makes creating the holder fail at once
         * if the layout lacks any of these ids.
         */
        val name: TextView = view.findViewById<TextView>(Util.getIdByName("id", "zc_gift_item_name"))!!
        val progressbar: ProgressBar = view.findViewById<ProgressBar>(Util.getIdByName("id", "zc_gift_item_progressbar"))!!
        val progressLayout: LinearLayout = view.findViewById<LinearLayout>(Util.getIdByName("id", "zc_gift_item_progress_layout"))!!
        val percent: TextView = view.findViewById<TextView>(Util.getIdByName("id", "zc_gift_item_percent"))!!
        val des: TextView = view.findViewById<TextView>(Util.getIdByName("id", "zc_gift_item_des"))!!
        val btn: TextView = view.findViewById<TextView>(Util.getIdByName("id", "zc_gift_item_btn"))!!
        val code: TextView = view.findViewById<TextView>(Util.getIdByName("id", "zc_gift_item_code"))!!
        val copy: TextView = view.findViewById<TextView>(Util.getIdByName("id", "zc_gift_item_copy"))!!
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadStateText: TextView = view.findViewById<TextView>(Util.getIdByName("id", "load_state_text"))!!
    }

    private class GiftTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(Util.getIdByName("id", "zc_gift_title_item"))!!
        val blank: View = view.findViewById<View>(Util.getIdByName("id", "zc_gift_title_item_blank"))!!
    }

    companion object {
        /**
         * These load states are compared against mLoadState in bindLoad and in the scroll
         * listener.
         */
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3

        const val COMPLETED = 4

        /**
         * These ids are resolved by name once, when the companion object is first used, and the
         * same values serve as both view types and layouts.
         */
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout", "zc_adapter_loadmore_item")
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout", "zc_adapter_gift_item_v1")
        private var VIEW_TYPE_TITLE = Util.getIdByName("layout", "zc_adapter_gift_title_item")
    }

    //监听RecyclerView是否滑动底部
    val onScrollListener = object : RecyclerView.OnScrollListener() {
        // Must be added to the RecyclerView by the host to get loading on scroll. It starts a load
        // only when the footer is the last visible row and the state is NORMAL. COMPLETED returns
        // at once, LOADING never fires again, and FAIL waits for a tap on the footer. No load
        // starts while no OnLoadMoreListener is set.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mLoadState == COMPLETED) return
            if (onLoadMoreListener != null) {
                val lastVisibleItemPosition = findLastVisiblePosition(recyclerView)
                if (lastVisibleItemPosition == itemCount - 1 && mLoadState == NORMAL) {
                    onLoadMore()
                }
            }
        }
    }
}
