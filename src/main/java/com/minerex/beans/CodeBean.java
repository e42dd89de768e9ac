/*
 * BaseBean reply that adds a string list as data and an int count.
 */
package com.minerex.beans;

import java.util.List;

public class CodeBean extends BaseBean{
    public List<String> data;

    public int count;
}
