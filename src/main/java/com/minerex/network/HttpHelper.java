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

    public static void get(org.xutils.common.Callback.CommonCallback callback, String url,String[] params){
        // the template is logged so that filled-in values such as passwords stay out of the log
        LogUtil.debug("--", "url="+url);
        RequestParams requestParams=new RequestParams(fill(url,params));
        x.http().get(requestParams,callback);
    }

    /**
     * The same call as get with the filled-in parameters sent as a form body, so that passwords stay out of the
     * address and the logs that keep it.
     */
    public static void post(org.xutils.common.Callback.CommonCallback callback, String url,String[] params){
        LogUtil.debug("--", "url="+url);
        String filled=fill(url,params);
        int query=filled.indexOf('?');
        RequestParams requestParams=new RequestParams(filled.substring(0,query));
        requestParams.setBodyContent(filled.substring(query+1));
        requestParams.setBodyContentType("application/x-www-form-urlencoded");
        x.http().post(requestParams,callback);
    }

    /**
     * Puts the parameters in place of the placeholders "string", in order and as they are: a value is never
     * read as a pattern, nor searched for a later placeholder. Free text comes URL-encoded (ParamEncoder).
     */
    private static String fill(String url,String[] params){
        if(params!=null){
            int from=0;
            for(String param : params){
                int at=url.indexOf("string",from);
                if(at<0){
                    break; // as before: a value past the last placeholder is left out
                }
                url=url.substring(0,at)+param+url.substring(at+"string".length());
                from=at+param.length();
            }
        }
        return url;
    }

}
