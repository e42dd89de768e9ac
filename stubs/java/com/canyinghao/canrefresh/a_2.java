// Stand-in for the CanRefreshLayout library: the interface a header or footer view implements (CanRefresh)
// to follow the pull: a() reset, b() pull starts, a(float) pulled fraction of its height (1 = enough to
// release), d() refreshing/loading, c() complete; setIsHeaderOrFooter says which end it sits at.
package com.canyinghao.canrefresh;

public interface a_2 {
    void a();

    void b();

    void a(float value);

    void d();

    void c();

    void setIsHeaderOrFooter(boolean isHeader);
}
