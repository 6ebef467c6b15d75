/*
 * Shows consume records followed by a single footer row that reports paging state, and asks a
 * listener for the next page when that footer scrolls fully into view. One field, mLoadState, ties
 * the parts together: the scroll listener and the retry tap move it to LOADING and call the
 * listener, and the caller then reports back through onFinishLoad, onLoadFail or onCompleted and
 * passes new rows to add. The footer binding reads the same field to pick its text and whether it
 * is enabled. View types are layout resource ids looked up by name, so a view type can be inflated
 * directly. A page with fewer rows than the page size marks the list COMPLETED, which stops
 * further requests.
 */
package com.ellelix.zcgamesdk.module.record;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.ConsumeBean;
import com.ellelix.zcgamesdk.util.Constant;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ZCConsumeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Load states kept in mLoadState: NORMAL lets a scroll start a request, LOADING and COMPLETED
     * block one, and FAIL waits for a tap on the footer.
     */
    private static final int FAIL = 3;
    private static final int NORMAL = 1;
    private static final int LOADING = 2;
    private static final int COMPLETED = 4;
    /**
     * These hold layout resource ids, resolved once in the constructor, and also serve as the
     * view-type values.
     */
    private int VIEW_TYPE_LOAD;
    private int VIEW_TYPE_ITEM;
    private List<ConsumeBean> mItems = new ArrayList<>();
    private Context mContext;
    /**
     * Created on the constructing thread and used only to defer the footer refresh in onLoadMore.
     */
    private Handler mHandler = new Handler();
    private int mPageSize = Constant.LIMIT;
    private int mLoadState = NORMAL;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The rows are copied into mItems, so later changes to the caller's list are not seen. With a
     * page size of 20, an initial list of 7 rows starts COMPLETED and never asks for more.
     */
    public ZCConsumeAdapter(Context context, List<ConsumeBean> data) {
        this.mContext = context;
        VIEW_TYPE_LOAD = Util.getIdByName(mContext, "layout", "zc_adapter_loadmore_item");
        VIEW_TYPE_ITEM = Util.getIdByName(mContext, "layout", "zc_adapter_consume_item");
        mItems.addAll(data);
        if (data.size() < mPageSize) {
            this.mLoadState = COMPLETED;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer; otherwise the footer adds one row, so
        // 10 records give 11 rows with the footer at position 10.
        return mItems.isEmpty() ? 0 : mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items the count is 0, so this branch keeps the footer test from comparing
        // against -1.
        if (mItems.isEmpty()) {
            return VIEW_TYPE_ITEM;
        }
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_LOAD;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        // The view type is itself a layout id, so it is passed straight to inflate.
        if (viewType == VIEW_TYPE_LOAD) {
            viewHolder = new LoadMoreHolder(inflater.inflate(VIEW_TYPE_LOAD, parent, false));
        } else {
            viewHolder = new ConsumeHolder(inflater.inflate(VIEW_TYPE_ITEM, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's own view type chooses the cast, so a footer holder never reaches bindItem.
        int viewType = holder.getItemViewType();
        if (viewType == VIEW_TYPE_LOAD) {
            bindLoad((LoadMoreHolder) holder);
        } else {
            bindItem((ConsumeHolder) holder, position);
        }
    }

    private void bindItem(ConsumeHolder holder, final int position) {

    }

    private class ConsumeHolder extends RecyclerView.ViewHolder {
        public ConsumeHolder(View itemView) {
            super(itemView);
        }
    }

    private class LoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView loadStateText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            loadStateText = itemView.findViewById(Util.getIdByName(itemView.getContext(), "id", "load_state_text"));
        }
    }

    /**
     * The footer text is hidden in NORMAL and LOADING and shown only for COMPLETED and FAIL; the
     * footer is disabled except in FAIL, where a tap retries the request.
     */
    private void bindLoad(LoadMoreHolder holder) {
        // 加载中或正常状态时隐藏文字
        if (mLoadState == LOADING || mLoadState == NORMAL) {
            holder.loadStateText.setVisibility(View.GONE);
        } else {
            holder.loadStateText.setVisibility(View.VISIBLE);
        }
        //根据状态改变ui
        switch (mLoadState) {
            case NORMAL:
                holder.loadStateText.setText("加载中...");
                break;
            case LOADING:
                holder.itemView.setEnabled(false);
                break;
            case COMPLETED:
                holder.loadStateText.setText("没有更多了");
                holder.itemView.setEnabled(false);
                break;
            case FAIL:
                holder.loadStateText.setText("加载失败，点击重试");
                holder.itemView.setEnabled(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoadMore();
                    }
                });
                break;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Each of these three callbacks sets the state and rebinds only the footer row. Returning to
     * NORMAL here is what lets the next scroll to the bottom start another request.
     */
    public void onFinishLoad() {
        this.mLoadState = NORMAL;
        notifyItemChanged(getItemCount() - 1);
    }

    public void onLoadFail() {
        this.mLoadState = FAIL;
        notifyItemChanged(getItemCount() - 1);
    }

    public void onCompleted() {
        this.mLoadState = COMPLETED;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Only a short page changes the state, to COMPLETED; after a full page the state stays
     * LOADING, so the caller still needs onFinishLoad before another request can start.
     */
    public void add(List<ConsumeBean> list) {
        if (list.size() < mPageSize) {
            mLoadState = COMPLETED;
        }
        int start = mItems.size();
        int before = getItemCount();
        mItems.addAll(list);
        // The insert starts at the old footer position, so the footer moves below the new rows.
        // With 10 records and 5 added, the new rows go in at 10 to 14 and the footer moves to 15;
        // into an empty adapter the rows and the footer go in together.
        notifyItemRangeInserted(start, getItemCount() - before);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(onScrollListener);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Once COMPLETED, or with no listener set, scrolling never starts a request.
            if (mLoadState == COMPLETED || onLoadMoreListener == null) {
                return;
            }
            // The cast needs a LinearLayoutManager or subclass; any other layout manager throws
            // ClassCastException here.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //得到lastView
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            //如果lastView出现
            if (lastPosition == getItemCount() - 1 && mLoadState == NORMAL) {
                onLoadMore();
            }
        }
    };

    /**
     * The state is set to LOADING before the listener runs, so scroll events that arrive meanwhile
     * fail the NORMAL check and start no second request.
     */
    private void onLoadMore() {
        //改变状态
        this.mLoadState = LOADING;
        //通知加载更多
        onLoadMoreListener.onLoadMore();
        //更新ui状态
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }
}
