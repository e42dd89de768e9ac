/*
 * Reply with message and success whose data is a single int rather than a list.
 */
package com.minerex.beans;

public class PasswordBean {

    public String message;
    public boolean success;
    public int data;

}
