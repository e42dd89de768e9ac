/*
 * Holds the web service addresses as static string templates. Each "string" marks a slot that
 * HttpHelper.fill replaces in order with the caller's values. Most endpoints are built by
 * appending a method name and query to webServiceUrl, which itself is built from baseUrl. All of
 * these are computed once, when the class initializes.
 */
package com.minerex.network;

/**
 * @function:链接
 */
public class Urls {

    /**
     * Read from a system property, with a default, when the class initializes. The property must
     * be set before Urls is first used, and assigning baseUrl later does not change the fields
     * already built from it.
     */
    public static String baseUrl=System.getProperty("smartvillage.baseUrl", "http://www.service.example/");
    //service
    /*******************************************webService*****************************************************/
    public static String webServiceUrl=baseUrl+"webService/UserWs.asmx/";

    /*******************************************升级*********************************************************/
    public static String versionUrl=System.getProperty("smartvillage.versionUrl", "http://203.0.113.10/android/version.xml");
    /**
     * A relative path; no base is joined to it here.
     */
    public static String logoPath="android/government_logo.png";

    /******************************************上传*********************************************************/
    public static String uploadUrl=baseUrl+"upload/";

    /*******************************************GetData******************************************************/
    public static String getDataUrl=Urls.webServiceUrl+"GetData?DicName=string";

    /*******************************************ApplicationAdd**********************************************/
    public static String applicationAddUrl=Urls.webServiceUrl+"ApplicationAdd?strJson=string";


    /******************************************UpdatePassWord************************************************/
    public static String updatePassWordUrl=Urls.webServiceUrl+"UpdatePassWord?userid=string&oldpassword=string&newpassword=string";
    /**
     * A separate endpoint from updatePassWordUrl, which differs only in case. This one takes a
     * mobile number and code instead of a user id and old password.
     */
    public static String updatePasswordUrl=Urls.webServiceUrl+"UpdatePassword?Mobile=string&Code=string&newPassword=string";
    /******************************************GetApplicationInfoList****************************************/
    public static String applicationInfoListUrl=Urls.webServiceUrl+"GetApplicationInfoList?UserID=string&PageSize=string&CurrentPage=string";

    /******************************************GetApplicationDetails*****************************************/
    public static String applicationDetailsUrl=Urls.webServiceUrl+"GetApplicationDetails?ApplyId=string";

    /******************************************NewsList*******************************************************/
    public static String newsListUrl=Urls.webServiceUrl+"NewsList?id=string&orgid=string&size=string&currentPage=string&IsPrivate=string";

    /******************************************NewsDetail***********************************************************/
    public static String newsDetailUrl=Urls.webServiceUrl+"NewsDetail?id=string";

    /*******************************************YZMGet***************************************************************/
    public static String yzmGetUrl=Urls.webServiceUrl+"YZMGet?mobile=string";

    /*******************************************YZMCompare***********************************************************/
    public static String yzmCompareUrl=Urls.webServiceUrl+"YZMCompare?mobile=string&yzm=string";

    /*******************************************GetNewCode***********************************************************/
    public static String getNewCodeUrl=Urls.webServiceUrl+"GetNewCode?Type=string&Mobile=string";

    /*******************************************AddUserInfo**********************************************************/
    public static String addUserInfoUrl=Urls.webServiceUrl+"AddUserInfo?ID=string&Name=string&Email=string&LoginName=string&Password=string&OrderBy=string&Memo=string&OrgID=string&Mobile=string&IsEnable=string&EmployeeCode=string&IsDelete=string&code=string&idNum=string&address=string&sex=string&nation=string&birth=string&politics=string&education=string&marriage=string&home=string&work=string";

    /*******************************************OrgInfoList***********************************************************/
    public static String orgInfoListUrl=Urls.webServiceUrl+"OrgInfoList?OrgId=string";

    /*******************************************UpdateUserInfo***********************************************************/
    public static String updateUserInfoUrl=Urls.webServiceUrl+"UpdateUserInfo?ID=string&Name=string&Email=string&LoginName=string&Password=string&OrderBy=string&Memo=string&OrgID=string&Mobile=string&IsEnable=string&EmployeeCode=string&IsDelete=string&code=string&idNum=string&address=string&sex=string&nation=string&birth=string&politics=string&education=string&marriage=string&home=string&work=string";

    /******************************************ApplicationUpdate****************************************************/
    public static String applicationUpdateUrl=Urls.webServiceUrl+"ApplicationUpdate?strJson=string";

    /******************************************UserLogin**************************************************************/
    public static String userLoginUrl=Urls.webServiceUrl+"UserLogin?loginname=string&password=string";

    /**
     * Built from baseUrl directly rather than webServiceUrl, and used by HttpHelper.uploadFile for
     * multipart posts.
     */
    public static String uploadFileUrl=Urls.baseUrl+"/XcApplication/uploadfile";

    /******************************************Pub****************************************************/
    public static String pubUrl=Urls.webServiceUrl+"Pub?userid=string&username=string&proName=string&DeptID=string&proInfo=string&resUrl=string&address=string&bossName=string&bossTel=string";

    /******************************************Uploadfilelist****************************************************/
    public static String uploadFileListUrl=Urls.webServiceUrl+"Uploadfilelist?ApplyId=string";

    /******************************************内网穿透****************************************************/
    public static String ddnsUrl="http://string/ddns/Device!toGetDevice.action?bean.ddns=string&bean.userId=1";
}
