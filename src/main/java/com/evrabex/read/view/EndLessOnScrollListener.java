package com.evrabex.read.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls {@link #onLoadMore(int)} with pages 2, 3, … when the list is scrolled to its last item.
 * After a call nothing more is asked for until the item count has grown, so reaching the end
 * once gives one call, and a page that brings no items ends the paging.
 */
public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager mLayoutManager;
    /** Page 1 is loaded by the screen itself. */
    private int currentPage = 1;
    /** Item count when the last page was asked for. */
    private int previousTotal = 0;
    /** True until the first page, or the page last asked for, has added items. */
    private boolean loading = true;

    public EndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy == 0 comes from layout passes, so a first page that does not fill the list still
        // leads to the next page. Scrolling back up never asks for one.
        if (dy < 0) {
            return;
        }
        int totalItemCount = mLayoutManager.getItemCount();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount > 0
                && mLayoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            loading = true;
            onLoadMore(++currentPage);
        }
    }

    /** Asks for the given page, 2 for the first call. */
    public abstract void onLoadMore(int currentPage);
}
