/*
 * BaseBean reply with a count and a data list of NewsInfoBean records.
 */
package com.minerex.beans;

import java.util.List;

public class NoticBean  extends  BaseBean{

    public int count;

    public List<NewsInfoBean> data;

}
