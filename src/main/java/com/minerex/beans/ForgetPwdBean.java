/*
 * Reply whose data is a wildcard list, so Jackson fills it with untyped maps, strings or numbers.
 */
package com.minerex.beans;

import java.util.List;

public class ForgetPwdBean {

    public String message;
    public boolean success;
    public int count;
    public List<?> data;
}
