/*
 * Serializable content record whose fields must match the JSON keys by exact name. Text, ids and
 * dates are strings, while IsRefer, IsPub, OrderBy, CommentState, IsTop, IsRead, IsShow, IsComment
 * and Prik are ints, and IsAnonyMous is a String. NoticBean uses this record as the element type
 * of its data list, and toString renders every field for logs.
 */
package com.minerex.beans;

import java.io.Serializable;

public class NewsInfoBean implements Serializable {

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

    @Override
    public String toString() {
        // Builds one line that starts with the label DataEntity{ and lists each field in
        // declaration order, with Prik last; string values sit in single quotes and ints appear
        // bare. A null string prints as the letters null, so an unset Cms_Title gives
        // Cms_Title='null', the same as a title that literally reads null. Content is appended in
        // full, so long bodies make long log lines.
        final StringBuffer sb = new StringBuffer("DataEntity{");
        sb.append("ID='").append(ID).append('\'');
        sb.append(", TypeID='").append(TypeID).append('\'');
        sb.append(", Cms_Name='").append(Cms_Name).append('\'');
        sb.append(", PicUrl='").append(PicUrl).append('\'');
        sb.append(", Content='").append(Content).append('\'');
        sb.append(", Cms_Title='").append(Cms_Title).append('\'');
        sb.append(", Cms_Author='").append(Cms_Author).append('\'');
        sb.append(", NewsDate='").append(NewsDate).append('\'');
        sb.append(", DeptID='").append(DeptID).append('\'');
        sb.append(", CreateUserID='").append(CreateUserID).append('\'');
        sb.append(", CreateUserName='").append(CreateUserName).append('\'');
        sb.append(", CreateDate='").append(CreateDate).append('\'');
        sb.append(", PubUserID='").append(PubUserID).append('\'');
        sb.append(", PubUserName='").append(PubUserName).append('\'');
        sb.append(", PubDate='").append(PubDate).append('\'');
        sb.append(", IsRefer=").append(IsRefer);
        sb.append(", IsPub=").append(IsPub);
        sb.append(", OrderBy=").append(OrderBy);
        sb.append(", LastOpDate='").append(LastOpDate).append('\'');
        sb.append(", CommentState=").append(CommentState);
        sb.append(", IsTop=").append(IsTop);
        sb.append(", IsRead=").append(IsRead);
        sb.append(", IsShow=").append(IsShow);
        sb.append(", SubTitle='").append(SubTitle).append('\'');
        sb.append(", KeyWords='").append(KeyWords).append('\'');
        sb.append(", IsComment=").append(IsComment);
        sb.append(", LinkUrl='").append(LinkUrl).append('\'');
        sb.append(", SkipUrl='").append(SkipUrl).append('\'');
        sb.append(", VideoUrl=").append(VideoUrl);
        sb.append(", IsAnonyMous='").append(IsAnonyMous).append('\'');
        sb.append(", BelongUser='").append(BelongUser).append('\'');
        sb.append(", Source='").append(Source).append('\'');
        sb.append(", Prik=").append(Prik);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Declaring this field below toString changes nothing: it is an ordinary public field, and
     * toString prints it last by its own explicit order.
     */
    public int Prik;
}
