/*
 * BaseBean reply with a count and a list of entries, each holding the strings orgid, name and
 * phone.
 */
package com.minerex.beans;

import java.util.List;

public class VillageBean extends  BaseBean{

    public int count;

    public List<DataEntity> data;

    public static class DataEntity {
        public String orgid;
        public String name;
        public String phone;
    }
}
