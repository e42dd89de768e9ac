// Stand-in for the ConvenientBanner library: the page holder factory; createHolder() hands out a new
// Holder for each page the banner builds.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
