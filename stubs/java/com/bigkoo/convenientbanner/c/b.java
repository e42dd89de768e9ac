// Stand-in for the ConvenientBanner library: the page click listener (OnItemClickListener).
package com.bigkoo.convenientbanner.c;

public interface b {
    void onItemClick(int position);
}
