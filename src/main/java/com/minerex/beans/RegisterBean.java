/*
 * Reply with the same shape as PasswordBean: message, success flag and an int data value.
 */
package com.minerex.beans;

public class RegisterBean {

    public String message;
    public boolean success;
    public int data;
}
