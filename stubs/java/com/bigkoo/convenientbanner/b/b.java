// Stand-in for the ConvenientBanner library: a page holder (Holder<T>); a(Context) makes the page's
// view, a(Context, position, data) shows that page's item in it.
package com.bigkoo.convenientbanner.b;

import android.content.Context;
import android.view.View;

public interface b<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
