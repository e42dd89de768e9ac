// Stand-in for the ConvenientBanner library: the page holder factory (CBViewHolderCreator); b() hands
// out a new holder (a com.bigkoo.convenientbanner.b.b) for each page the banner builds.
package com.bigkoo.convenientbanner.b;

public interface a_2 {
    Object b();
}
