/*
 * Reply whose data list reuses WorkOrderBean.DataBean, alongside message, success and count.
 */
package com.minerex.beans;

import java.util.List;

public class WorlkDetailsBean {
    public String message;
    public boolean success;
    public int count;
    public List<WorkOrderBean.DataBean> data;

}
