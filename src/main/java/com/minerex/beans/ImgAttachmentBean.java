/*
 * Attachment list reply in which FileType and Url are typed Object, so Jackson keeps whatever JSON
 * value arrives there, whether a string, number, map, list or null, without conversion.
 */
package com.minerex.beans;

import java.util.List;

public class ImgAttachmentBean {

    public String message;
    public boolean success;
    public int count;

    public List<DataEntity> data;

    public static class DataEntity {
        public String FId;
        public String FileNam;
        public Object FileType;
        public String FilePath;
        public int FileSize;
        public String UploadTime;
        public int BusinessType;
        public Object Url;
        public String ApplyId;
    }
}
