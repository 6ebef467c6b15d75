/*
 * Shows a paged list of records fetched from the plugin service, with consume or income records
 * chosen by the subclass's loadType. onViewCreated binds the views and picks a grid or list layout
 * from the screen orientation, and onActivityCreated starts the first load. fetchRecords computes
 * an offset from mPage and Constant.LIMIT, then hands the result to handleLoadSuccess or
 * handleLoadFail, which split on whether this is the first page. Only a non-empty first page
 * creates recordAdapter and wires its load-more callback back into fetchRecords(false), so
 * later-page requests can only start after the adapter exists.
 */
package com.ellelix.zcgamesdk.module.center.recharge

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ellelix.zcgamesdk.adapter.RechargeRecordAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.RechargeRecordBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.DensityUtil
import com.ellelix.zcgamesdk.util.SpaceItemDecoration
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout

import java.util.ArrayList

import retrofit2.Call

abstract class BaseRecordFrag: BaseCenterFrag() {
    private lateinit var recyclerView: RecyclerView

    private lateinit var multiStateLayout: MultiStateLayout

    /**
     * Count of pages already loaded; each request starts at offset mPage * Constant.LIMIT, so if
     * LIMIT were 20, the third request (mPage 2) would start at 40.
     */
    private var mPage = 0

    /**
     * Assigned only in handleLoadSuccess on a non-empty first page; the later-page branches there
     * and in handleLoadFail depend on it having been set.
     */
    private lateinit var recordAdapter: RechargeRecordAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resources are looked up by type and name through Util.getIdByName, so this layout and
        // the view ids below must exist under exactly these names.
        return inflater.inflate(
            Util.getIdByName("layout", "zc_fr_recharge_record"),
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))

        // Reload always restarts from the first page, which resets mPage and rebuilds the adapter.
        multiStateLayout.setOnReloadClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                fetchRecords(true)
            }
        })
        //获取当前屏幕方向
        val mConfiguration = resources.configuration
        // Landscape gets a two-column grid with spacing, portrait a vertical list; any other
        // orientation value leaves the RecyclerView without a layout manager.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val gridLayoutManager = GridLayoutManager(context, 2)
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.addItemDecoration(
                SpaceItemDecoration(
                    2,
                    DensityUtil.dip2px(10f),
                    0,
                    true
                )
            )
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = linearLayoutManager
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first request is sent once the host activity is created, after onViewCreated has
        // bound the views that the result handlers use.
        fetchRecords(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets paging so that a recreated view starts again from offset zero.
        mPage = 0
    }

    private fun fetchRecords(firstLoad: Boolean = true) {
        if (firstLoad) {
            mPage = 0
        }
        // A loadType of 0 requests consume records; any other value requests income records.
        val call: Call<ArrayList<RechargeRecordBean>> = if (loadType() == 0) {
            PluginApi.service().getConsumeRecord(mPage * Constant.LIMIT)
        } else {
            PluginApi.service().getIncomeRecord(mPage * Constant.LIMIT)
        }

        // The call is passed to the base class's manageCall before it is started.
        manageCall(call)
        call.asyncCall(
            error = {
                handleLoadFail(firstLoad)
            }, success = {
                handleLoadSuccess(firstLoad, it)
            }
        )
    }

    /**
     * A failed first page switches the whole layout to its error state, whose reload button
     * retries, while a failed later page is reported only to the adapter.
     */
    private fun handleLoadFail(firstLoad: Boolean) {
        when (firstLoad) {
            true -> {
                multiStateLayout.showError()
            }
            false -> {
                recordAdapter.onLoadFail()
            }
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, records: List<RechargeRecordBean>?) {
        when (firstLoad) {
            true -> {
                // A null or empty first page shows the empty state without creating an adapter and
                // leaves mPage at 0.
                if (records == null || records.isEmpty()) {
                    multiStateLayout.showEmpty()
                } else {
                    multiStateLayout.showContent()
                    // Each successful first load builds a new adapter, so a reload replaces the
                    // previous list instead of appending to it.
                    recordAdapter = RechargeRecordAdapter(records)
                    // Scroll events go to the adapter's own listener, and the adapter asks for
                    // more through onLoadMore, which requests the next page.
                    recyclerView.setOnScrollListener(recordAdapter.onScrollListener)
                    recordAdapter.setOnLoadMoreListener(object : RechargeRecordAdapter.OnLoadMoreListener {
                        override fun onLoadMore() {
                            fetchRecords(false)
                        }
                    })
                    recordAdapter.setItemActionHandler(object :
                        ItemActionHandler<RechargeRecordBean> {
                        override fun onItemClick(t: RechargeRecordBean, pos: Int) {
                        }
                    })
                    recyclerView.adapter = recordAdapter
                    // After the first page, mPage is 1, so the next request starts at offset
                    // LIMIT.
                    mPage++
                }
            }
            false -> {
                // A page shorter than LIMIT marks the end: if LIMIT were 10 and 7 records came
                // back, onCompleted runs, the 7 are still added and mPage rises. A null result
                // calls only onCompleted, and adds nothing or increments mPage.
                if (records == null
                    || records.isEmpty()
                    || records.size < Constant.LIMIT) {
                    recordAdapter.onCompleted()
                }
                if (records != null) {
                    recordAdapter.onFinishLoad()
                    recordAdapter.add(records)
                    mPage++
                }
            }
        }
    }

    /**
     * Selects the record type for fetchRecords: 0 for consume, anything else for income.
     */
    abstract fun loadType(): Int

}
