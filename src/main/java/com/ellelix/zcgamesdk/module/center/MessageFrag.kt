/*
 * Shows the user's message list in the center screen and pages it from the server in blocks of
 * `limit` items. `onViewCreated` binds the views and the reload button. `onActivityCreated` sets
 * the title and makes the first request. `fetchMessages` routes each reply to `handleLoadSuccess`
 * or `handleLoadFail`. The first page picks the content, empty or error state and builds the
 * adapter, while later pages come from the adapter's load-more callback and are appended to it.
 */
package com.ellelix.zcgamesdk.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.adapter.MessageAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.MessageBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout

class MessageFrag : BaseCenterFrag() {
    companion object {
        fun newInstance(): MessageFrag {
            return MessageFrag()
        }
    }

    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Counts the pages already received and sets the request offset as `mPage * limit`, so after
     * two pages of 20 the next request starts at 40.
     */
    private var mPage: Int = 0
    private var limit: Int = 20
    private lateinit var messageAdapter: MessageAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = Util.getIdByName("layout", "zc_fr_message")
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))

        // Retrying uses the default first-load path, so it restarts from page zero and rebuilds
        // the list.
        multiStateLayout.setOnReloadClickListener {
            fetchMessages()
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        centerHost.setCenterTitle("我的消息")

        fetchMessages()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // A rebuilt view begins paging from zero again.
        mPage = 0
    }


    /**
     * `firstLoad` is false only when the adapter asks for more, and only then is the existing
     * adapter touched.
     */
    private fun fetchMessages(firstLoad: Boolean = true) {
        if (firstLoad) {
            mPage = 0
        }

        val call = PluginApi.service().getMessage(mPage * limit, limit)
        manageCall(call)
        call.asyncCall({ handleLoadFail(firstLoad) }, success = { messages: List<MessageBean>? ->
            handleLoadSuccess(firstLoad, messages)
        })
    }

    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            multiStateLayout.showError()
        } else {
            // `messageAdapter` is assigned only after a non-empty first page, and load-more is
            // wired only at that point.
            messageAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, messages: List<MessageBean>?) {
        if (firstLoad) {
            if (messages != null && !messages.isEmpty()) {
                multiStateLayout.showContent()

                // The adapter is created here only, on a non-empty first page; an empty or failed
                // first page leaves it unset.
                messageAdapter = MessageAdapter(messages)
                recyclerView.setOnScrollListener(messageAdapter.onScrollListener)
                messageAdapter.setOnLoadMoreListener(object : MessageAdapter.OnLoadMoreListener {
                    override fun onLoadMore() {
                        fetchMessages(false)
                    }
                })
                messageAdapter.setItemActionHandler(object : ItemActionHandler<MessageBean> {
                    override fun onItemClick(t: MessageBean, pos: Int) {
                        // clicks on messages trigger no action
                    }
                })
                recyclerView.adapter = messageAdapter
                mPage += 1
            } else {
                multiStateLayout.showEmpty()
            }
        } else {
            // A page shorter than `limit` means the server has no more, so 13 items with a limit
            // of 20 marks paging as completed.
            if (messages == null || messages.isEmpty() || messages.size < limit) {
                messageAdapter.onCompleted()
            }

            // A null reply ends paging but adds nothing and leaves `mPage` unchanged.
            if (messages != null) {
                messageAdapter.onFinishLoad()
                messageAdapter.add(messages)
                mPage += 1
            }
        }
    }
}
