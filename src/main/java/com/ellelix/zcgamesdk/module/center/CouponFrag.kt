/*
 * Shows the user's coupons as a list inside a multi-state layout. onViewCreated binds the views
 * and the reload action, then onActivityCreated sets the title and starts the first fetch. The
 * response switches the layout to the error, empty or content state. On content, a new adapter is
 * built, and its load-more callback feeds back into the same fetch.
 */
package com.ellelix.zcgamesdk.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.adapter.CouponAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout

/**
 * 我的代金券
 */
class CouponFrag : BaseCenterFrag() {

    private var mPage = 0
    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Created only on a successful, non-empty load. handleLoadFail touches it only for non-first
     * loads, which come from this adapter's own load-more listener, so it is already set by then.
     */
    private lateinit var couponAdapter: CouponAdapter

    companion object {

        fun newInstance() = CouponFrag()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the recharge record layout, resolved by name at runtime, so that layout must
        // contain views with the ids multiStateLayout and recyclerView.
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge_record"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))
        // A retry from the error or empty state counts as a first load, so a new failure shows the
        // error state again instead of going to the adapter.
        multiStateLayout.onReloadClickListener = View.OnClickListener {
            this.fetchCoupons(true)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("代金券")
        // Runs after onViewCreated, so the lateinit views are bound before any callback uses them.
        fetchCoupons(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
    }

    /**
     * firstLoad decides where a failure is reported: true for the initial load and reloads, false
     * for load-more requests from the adapter.
     */
    private fun fetchCoupons(firstLoad: Boolean = true) {
        val call = PluginApi.service()
                .getCoupon()

        // Handed to the base class before it is started.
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
            couponAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, coupons: List<CouponBean>?) {
        // A null or empty result shows the empty state and leaves any existing adapter untouched.
        if (coupons.isNullOrEmpty()) {
            showEmpty(multiStateLayout)
            return
        }

        showContent(multiStateLayout)

        // Each success builds a new adapter from the returned list and replaces the one on the
        // RecyclerView rather than appending to it.
        couponAdapter = CouponAdapter(coupons)

        recyclerView.setOnScrollListener(couponAdapter.onScrollListener)
        couponAdapter.setOnLoadMoreListener(object : CouponAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                fetchCoupons(false)
            }
        })
        couponAdapter.setItemActionHandler(object : ItemActionHandler<CouponBean> {
            override fun onItemClick(t: CouponBean, pos: Int) {
            }
        })

        recyclerView.adapter = couponAdapter
        couponAdapter.onCompleted()
    }
}
