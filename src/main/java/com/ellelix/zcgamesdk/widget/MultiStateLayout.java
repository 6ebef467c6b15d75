/*
 * Adds two extra children at construction, an empty view and an error view, and then shows exactly
 * one of three states: the content, the empty view or the error view. Content means every child
 * that is neither of those two views, so children added later also count as content. The empty and
 * error views are added in the constructor, before a LayoutInflater adds any children from XML, so
 * they take the first child indexes and draw beneath the content. A click on the error view is
 * passed to a reload listener that can be replaced at any time.
 */
package com.ellelix.zcgamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ellelix.zcgamesdk.util.Util;

/**
 * FrameLayout that switches between its content (the children from XML), an empty view
 * (layout zc_layout_empty) and an error view (layout zc_layout_error). A click on the error view
 * calls the reload listener. It starts with the content shown.
 */
public class MultiStateLayout extends FrameLayout {

    private View mEmptyView;
    private View mErrorView;
    private View.OnClickListener mOnReloadClickListener;

    public MultiStateLayout(Context context) {
        super(context);
        init(context);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both views are inflated with attachToRoot false so they get this FrameLayout's layout
        // params. They are then added explicitly below and start GONE, which is why the first
        // state is content.
        mEmptyView = inflater.inflate(Util.getIdByName(context, "layout", "zc_layout_empty"), this, false);
        mErrorView = inflater.inflate(Util.getIdByName(context, "layout", "zc_layout_error"), this, false);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        // The field is read on each click, so a listener set after construction still takes
        // effect. While no listener is set, the click does nothing.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReloadClickListener != null) {
                    mOnReloadClickListener.onClick(v);
                }
            }
        });
        addView(mEmptyView);
        addView(mErrorView);
    }

    public View.OnClickListener getOnReloadClickListener() {
        return mOnReloadClickListener;
    }

    public void setOnReloadClickListener(View.OnClickListener onReloadClickListener) {
        mOnReloadClickListener = onReloadClickListener;
    }

    public void showContent() {
        setContentVisibility(VISIBLE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
    }

    public void showEmpty() {
        setContentVisibility(GONE);
        mEmptyView.setVisibility(VISIBLE);
        mErrorView.setVisibility(GONE);
    }

    public void showError() {
        setContentVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mErrorView.setVisibility(VISIBLE);
    }

    /**
     * Every child other than the empty and error views is content.
     */
    private void setContentVisibility(int visibility) {
        // getChildCount is read on every pass. For example, with two XML children plus the empty
        // and error views the count is 4, and only the two XML children change visibility.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mEmptyView && child != mErrorView) {
                child.setVisibility(visibility);
            }
        }
    }
}
