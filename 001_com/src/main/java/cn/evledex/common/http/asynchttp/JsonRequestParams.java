/*
 * Request parameters whose body is one typed object turned into JSON: callers store the object
 * with setRequestJsonObj, and getEntity builds a UTF-8 string entity from it when the request body
 * is needed.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.utils.AsyncHttpLog;

import com.google.gson.Gson;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * <pre>
 *     usage : 
 *     1、RequestParams的实现类
 *     2、主要封装json格式的参数
 * </pre>
 */
public class JsonRequestParams<T> extends RequestParams {
    private static final String TAG = "JsonRequestParams";
    
    /**
     * 请求对象封装(POJO)，如有特殊需求可自行扩展类型，如JSONObject
     */
    protected T requestJsonObj = null;

    /**
     * 从请求POJO中创建JSON实体HttpEntity
     */
    @Override
    public HttpEntity getEntity() {
        
    	Gson gson = new Gson();
    	// The object is serialized anew on every getEntity call, so later changes to it appear in
    	// the next body.
    	String data = gson.toJson(getRequestJsonObj());
    	
        AsyncHttpLog.i(TAG, data);
        
        StringEntity entity = null;
        try {
            entity = new StringEntity(data, "UTF-8");
            
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Stays null if the constructor threw UnsupportedCharsetException, so the caller then gets
        // no entity.
        return entity;
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、获取请求对象实例
     * </pre>
     * @return
     */
    public T getRequestJsonObj() {
        return requestJsonObj;
    }

    /**
     * <pre>
     *     usage : 
     *     1、设置请求对象实例
     * </pre>
     * @param requestJsonObj
     */
    public void setRequestJsonObj(T requestJsonObj) {
        this.requestJsonObj = requestJsonObj;
    }
}
