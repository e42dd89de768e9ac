/*
 * Upload reply with capitalised keys Message, FileName, SaveName and the boolean Success.
 */
package com.minerex.beans;

public class ImgBean {
    public String Message;
    public String FileName;
    public String SaveName;
    public boolean Success;
}
