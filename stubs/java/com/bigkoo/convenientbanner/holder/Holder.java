// Stand-in for the ConvenientBanner library: a page holder; createView(Context) makes the page's view,
// UpdateUI(Context, position, data) shows that page's item in it.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
