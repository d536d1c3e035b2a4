// Stand-in for the unpublished aie.mobi list library (no registry serves it), written from its callers.
package aie.mobi.view.recyclerview.swipe;

public interface OnRefreshListener {
    void onRefresh();
}
