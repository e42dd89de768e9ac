/*
 * Reply whose data is a single string, alongside message and success.
 */
package com.minerex.beans;

public class UploadFarmBean {

    public String message;
    public boolean success;
    public String data;
}
