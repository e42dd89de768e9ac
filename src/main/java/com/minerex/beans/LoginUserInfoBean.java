/*
 * Login reply with BaseBean's success and message plus a single data object rather than a list.
 * Every profile field is a String except the int OrderBy.
 */
package com.minerex.beans;

public class LoginUserInfoBean extends  BaseBean{

    public DataEntity data;

    /**
     * Keys mix capitalised forms such as Name and Mobile with lower-case ones such as sex and
     * birth. Each must match the server's key exactly, because Jackson binds public fields by
     * their exact name.
     */
    public static class DataEntity {
        public String ID;
        public String Name;
        public String Password;
        public String OrgID;
        public String LoginName;
        public String EmployeeCode;
        public String IsEnable;
        public String IsDelete;
        public int OrderBy;
        public String Url;
        public String FilePath;
        public String Memo;
        public String Memo1;
        public String FId;
        public String Mobile;
        public String OrgName;
        public String sex;
        public String politics;
        public String nation;
        public String birth;
        public String idNum;
        public String address;
        public String Email;
        public String home;
        public String education;
        public String marriage;
        public String code;
        public String work;
    }
}
