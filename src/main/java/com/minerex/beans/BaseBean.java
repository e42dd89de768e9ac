/*
 * Base reply holding a success flag and a message, which several beans inherit.
 */
package com.minerex.beans;

public class BaseBean {
    public boolean success;
    public String message;
}
