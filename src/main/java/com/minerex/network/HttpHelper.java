package com.minerex.network;

import com.minerex.util.LogUtil;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @function:HttpHelper
 */

public class HttpHelper {
    /**
     * filePath: 文件地址
     * callback: 回调
     * ApplyId: 表id
     * type:  文件类型
     */
    public static void uploadFile(String filePath, Callback.CommonCallback<String> callback, String applyId, String type){
        RequestParams params = new RequestParams(Urls.uploadFileUrl);
        params.setMultipart(true);
        params.addBodyParameter("file",new File(filePath),null);
        params.addBodyParameter("ApplyId", applyId, null);
        params.addBodyParameter("BusinessType",type,null);
        x.http().post(params,callback);
    }

    public static void uploadFiles(List<String> filePath, Callback.CommonCallback<String> callback, String applyId, String type){
        RequestParams params = new RequestParams(Urls.uploadFileUrl);
        params.setMultipart(true);
        for(int i=0;i<filePath.size();i++){
            params.addBodyParameter("file",new File(filePath.get(i)),null);
            params.addBodyParameter("ApplyId", applyId, null);
            params.addBodyParameter("BusinessType",type,null);
        }
        x.http().post(params,callback);
    }

    public static void get2(org.xutils.common.Callback.CommonCallback callback, String url,String[] params1){
        // the template is logged so that filled-in values such as passwords stay out of the log
        String urlTemplate=url;
        if(params1!=null && params1.length>0){
            for(String param : params1){
                url=url.replaceFirst("string",param);
            }
        }
        LogUtil.debug("--", "url="+urlTemplate);
        RequestParams requestParams=new RequestParams(url);
        x.http().get(requestParams,callback);
    }

}
