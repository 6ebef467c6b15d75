/*
 * Shows gift packs grouped under header rows, using the same multi-state list flow as the coupon
 * list. onViewCreated binds the views, onActivityCreated sets the title and starts the first
 * fetch, and the response switches the layout to the error, empty or content state. On content,
 * the groups are flattened into one list and a new adapter is attached, with load-more calling
 * back into the fetch.
 */
package com.ellelix.zcgamesdk.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.adapter.GiftAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.GiftBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout

/**
 * 福利列表
 */
class GiftFrag : BaseCenterFrag() {

    private var mPage = 0
    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Created only on a successful, non-empty load. A non-first failure can only follow this
     * adapter's load-more callback, so it is set when handleLoadFail uses it.
     */
    private lateinit var giftAdapter: GiftAdapter

    companion object {

        fun newInstance() = GiftFrag()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the recharge record layout by name, so that layout must contain the
        // multiStateLayout and recyclerView ids.
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge_record"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))
        // A retry counts as a first load, so a failure shows the error state again.
        multiStateLayout.onReloadClickListener = View.OnClickListener {
            this.fetchGifts(true)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("福利礼包")
        // Runs after onViewCreated, so the lateinit views are bound before the callbacks touch
        // them.
        fetchGifts(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
    }

    /**
     * firstLoad is true for the initial load and reloads, and false for adapter load-more, which
     * routes failures to the adapter.
     */
    private fun fetchGifts(firstLoad: Boolean = true) {
        val call = PluginApi.service()
                .getGiftList()

        manageCall(call)

        call.asyncCall({
            handleLoadFail(firstLoad)
        }) {
            handleLoadSuccess(firstLoad, it)
        }
    }

    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            showError(multiStateLayout)
        } else {
            giftAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, gifts: List<GiftBean>?) {
        // A null or empty response shows the empty state and keeps any current adapter.
        if (gifts.isNullOrEmpty()) {
            showEmpty(multiStateLayout)
            return
        }

        showContent(multiStateLayout)

        // Flattens groups into rows. For example, with group A holding a1 and a2 and group B
        // holding none, the list becomes A (marked isTitle = 1), a1, a2, and B is dropped.
        val newList = arrayListOf<GiftBean>()
        gifts.forEach {
            if (it.gifts.size > 0) {
                it.isTitle = 1
                newList.add(it)
                newList.addAll(it.gifts)
            }
        }

        // Every success replaces the adapter with one built from the new flattened list.
        giftAdapter = GiftAdapter(newList)

        giftAdapter.setOnLoadMoreListener(object : GiftAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                fetchGifts(false)
            }
        })
        giftAdapter.setItemActionHandler(object : ItemActionHandler<GiftBean> {
            override fun onItemClick(t: GiftBean, pos: Int) {
            }
        })

        recyclerView.adapter = giftAdapter
        giftAdapter.onCompleted()
    }
}
