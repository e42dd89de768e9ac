/*
 * Reply holding a count and a list of DataBean records, exposed both as public fields and through
 * getters and setters. Jackson treats each field and its accessors as one property, so count and
 * data each bind once, and setData keeps the caller's list reference.
 */
package com.minerex.beans;

import java.io.Serializable;
import java.util.List;

public class WorkOrderBean {

    public int count;

    public List<DataBean> data;

    public int getCount() {
        return this.count;
    }

    public List<DataBean> getData() {
        return this.data;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * WorlkDetailsBean.data also uses this type, so a change here reshapes both replies. Every
     * field is a String except the ints StatusFlag and IsMarry, so values such as MemberNumber and
     * Income arrive as unparsed text. Because the class is Serializable, any new field must be
     * serializable as well.
     */
    public static class DataBean implements Serializable {
        public String FId;
        public String OpId;
        public String OpName;
        public String CountrysideId;
        public String ApplyId;
        public String ApplyType;
        public String ApplyOpId;
        public String ApplyOpName;
        public String ApplyTime;
        public String DealTime;
        public String DealContent;
        public int StatusFlag;
        public String BusinessType;
        public String Url;


        public String AppTel;
        public String AppCardId;

        public String Sex;
        public String Birth;
        public String PoliticalStatus;
        public String Nation;
        public String RegisterAddress;
        public String Email;
        public String Address;
        public String Education;
        public String Profession;
        public String Income;
        public String StrongSuit;

        public String FamilyMember;
        public String MemberNumber;
        public int IsMarry;

    }
}
