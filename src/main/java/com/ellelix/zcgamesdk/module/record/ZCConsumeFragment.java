/*
 * Shows a vertical list of consume records whose rows come from consumeBeanList through an inline
 * adapter, then fills that list with 20 empty ConsumeBean objects. Setup runs from onViewCreated,
 * after onCreateView has stored rootView and the context. The adapter is attached before the data
 * is added, and the fill ends with a full refresh of that adapter.
 */
package com.ellelix.zcgamesdk.module.record;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelix.zcgamesdk.model.ConsumeBean;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ZCConsumeFragment extends Fragment {

    private View rootView;
    private RecyclerView zc_recycler;
    /**
     * The inline adapter reads this same list object, so rows added here appear after a notify.
     */
    private List<ConsumeBean> consumeBeanList = new ArrayList<>();
    private int mPage = 1;
    private Context mContext;

    private ZCConsumeAdapter zcConsumeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout parameters of the XML root element are not
        // applied at this point.
        rootView = LayoutInflater.from(getActivity()).inflate(Util.getIdByName(getContext(), "layout", "zc_fr_list"), null);
        mContext = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * The order matters: the recycler is found and given its adapter before loadData, which calls
     * getAdapter() and would throw NullPointerException with none set.
     */
    private void init() {
        zc_recycler = rootView.findViewById(Util.getIdByName(mContext, "id", "zc_recycler"));
        setupRecyclerView();
        loadData();

    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zc_recycler.setLayoutManager(layoutManager);
        // This inline adapter takes its rows from consumeBeanList.
        zc_recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView adds the item view to itself.
                View itemView = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "zc_adapter_consume_item"),parent, false);
                return new ConsumeHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ConsumeHolder) holder).bind(consumeBeanList.get(position));
            }

            @Override
            public int getItemCount() {
                return consumeBeanList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // This returns the default 0, so every row shares one view type and one holder
                // class.
                return super.getItemViewType(position);
            }
        });
    }

    /**
     * The 20 placeholder beans go into consumeBeanList, which the attached adapter shows.
     */
    private void loadData() {
        for (int i = 0; i < 20; i++) {
            consumeBeanList.add(new ConsumeBean());
        }
        this.zc_recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Holder for one row; bind receives the bean at the bound position.
     */
    class ConsumeHolder extends RecyclerView.ViewHolder {
        public ConsumeHolder(View itemView) {
            super(itemView);
        }
        public void bind(ConsumeBean consumeBean){
        }
    }
}
