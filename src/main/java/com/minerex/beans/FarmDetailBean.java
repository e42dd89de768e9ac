/*
 * Reply holding only a list of entries, each with FId, Url and an int BusinessType.
 */
package com.minerex.beans;

import java.util.List;

public class FarmDetailBean {

    public List<DataBean> data;

    public static class DataBean {
        public String FId;
        public String Url;
        public int BusinessType;
    }
}
