// Stand-in for the CanRefreshLayout library: the interface a header or footer view implements to follow
// the pull: onReset(), onPrepare() when a pull starts, onPositionChange(float) with the pulled fraction of
// its height (1 = enough to release), onRelease() while refreshing/loading, onComplete(); setIsHeaderOrFooter
// says which end it sits at.
package com.canyinghao.canrefresh;

public interface CanRefresh {
    void onReset();

    void onPrepare();

    void onPositionChange(float currentPercent);

    void onRelease();

    void onComplete();

    void setIsHeaderOrFooter(boolean isHeader);
}
