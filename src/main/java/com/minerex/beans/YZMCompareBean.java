/*
 * BaseBean reply whose data field is a single string.
 */
package com.minerex.beans;

public class YZMCompareBean  extends  BaseBean{

    public String data;
}
