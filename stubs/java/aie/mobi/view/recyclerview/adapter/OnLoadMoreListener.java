// Stand-in for the unpublished aie.mobi list library (no registry serves it), written from its callers.
package aie.mobi.view.recyclerview.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
