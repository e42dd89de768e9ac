/*
 * List reply with message, success, count and Serializable entries whose keys and types match
 * NewsInfoBean field for field. Times such as CreateDate and LastOpDate stay raw strings.
 */
package com.minerex.beans;

import java.io.Serializable;
import java.util.List;

public class WatchSceneryBean {

    public String message;
    public boolean success;
    public int count;

    public List<DataEntity> data;

    /**
     * This field list copies NewsInfoBean's, so a key the server adds or renames must be edited in
     * each copy that should pick it up. JsonMapper silently skips keys that have no matching
     * field.
     */
    public static class DataEntity implements Serializable {
        public String ID;
        public String TypeID;
        public String Cms_Name;
        public String PicUrl;
        public String Content;
        public String Cms_Title;
        public String Cms_Author;
        public String NewsDate;
        public String DeptID;
        public String CreateUserID;
        public String CreateUserName;
        public String CreateDate;
        public String PubUserID;
        public String PubUserName;
        public String PubDate;
        public int IsRefer;
        public int IsPub;
        public int OrderBy;
        public String LastOpDate;
        public int CommentState;
        public int IsTop;
        public int IsRead;
        public int IsShow;
        public String SubTitle;
        public String KeyWords;
        public int IsComment;
        public String LinkUrl;
        public String SkipUrl;
        public String VideoUrl;
        public String IsAnonyMous;
        public String BelongUser;
        public String Source;
        public int Prik;
    }
}
