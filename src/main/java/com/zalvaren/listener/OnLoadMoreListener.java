package com.zalvaren.listener;

/**
 * Implemented by screens that fetch the next page near list end.
 */
public interface OnLoadMoreListener {

    /**
     * Callback method to be invoked when the RecyclerView has
     * reached the end of the Adapter's data set and needs
     * more data to be loaded.
     */
    void onLoadMore();
}
