/*
 * Reply with message, success and a list of text and value pairs, each also carrying a
 * DictionaryDesc string.
 */
package com.minerex.beans;

import java.util.List;

public class VillageWorlkBean {

    public String message;
    public boolean success;

    public List<DataBean> data;

    public static class DataBean {
        public String text;
        public String value;
        public String DictionaryDesc;

    }
}
