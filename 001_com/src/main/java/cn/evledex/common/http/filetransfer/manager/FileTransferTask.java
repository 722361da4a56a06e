/*
 * Holds one upload or download job, made up of context, type, id, status, priority and a
 * RequestHolder, and runs it as an AsyncHttpRequest. start chooses GET with the holder's download
 * params or POST with its upload params, according to transferType. cancel stops the live request
 * or, if no request exists yet, tells the matching response handler to send its cancel message.
 * DownloadManager and UploadManager set the status and call start and cancel.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpRequest;
import cn.evledex.common.http.asynchttp.RequestParams;
import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.http.filetransfer.vo.RequestHolder;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferType;

/**
 * <pre>
 *     usage : 
 *     1、上传下载任务类
 *     
 * </pre>
 */
public class FileTransferTask {
    
    /**
     * 上下文
     */
    private Context context = null;
    
    /**
     * 优先级:最大优先级会被添加到最大优先级队列，其他正常排队
     */
    private int priority = Priority.normalPriority.getValue();
    
    /**
     * 任务类型：下载或上传
     */
    private int transferType = 0;
    
    /**
     * 传输Id
     */
    private int transferId  = 0;
    
    /**
     * 当前任务状态
     */
    private int transferStatus = 0;

    /**
     * 请求参数封装
     */
    private RequestHolder requestHolder = null;
    
    /**
     * 当前执行的网络请求
     */
    private AsyncHttpRequest httpRequest = null;

    /**
     * <pre>
     *     usage : 
     *     1、开启任务，当外界明确了任务类型则立刻开启
     * </pre>
     */
    public void start(){
        
        // Each start replaces any earlier request object, so a later cancel reaches only the
        // latest request.
        httpRequest = new AsyncHttpRequest();

        //设置线程池类型
        httpRequest.setThreadPoolType(2);

        RequestParams params = null;
        
        // The type must be set before start; a type that is neither download nor upload sends
        // nothing, though the request object is still created.
        if(transferType == TransferType.download.getValue())
        {
            // requestHolder must be non-null here, since it supplies both the URL and the params.
            params = requestHolder.getDownloadParams();
            // 把参数加到url的后面
            httpRequest.get(context, requestHolder.getUrl(), params);
        }else if(transferType == TransferType.upload.getValue())
        {
            params = requestHolder.getUploadParams();
            httpRequest.post(context, requestHolder.getUrl(), params);
        }
    }
    /**
     * <pre>
     *     usage : 
     *     1、任务停止，释放线程池资源和任务
     * </pre>
     */
    public void cancel(){
        cancel(null);
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、任务停止
     * </pre>
     * @param httpRequestCancelListener 取消时回调带出来内容的回调函数
     */
    public void cancel(IHttpRequestCancelListener httpRequestCancelListener) {
        // Before start, any type other than download takes the upload branch, so the holder's
        // upload params and their response handler must exist.
        if (httpRequest != null) {
            httpRequest.cancel(httpRequestCancelListener);
        } else {
            // 请求尚未创建时，根据类型确定是上传还是下载，直接发送取消消息
            if (transferType == TransferType.download.getValue()) {
                requestHolder.getDownloadParams().getResponseHandler()
                        .sendCancelMessage();
            } else {
                requestHolder.getUploadParams().getResponseHandler()
                        .sendCancelMessage();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getTransferType() {
        return transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public int getTransferId() {
        return transferId;
    }
    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    /**
     * Written by the managers, which check for ready before starting a task and set working just
     * before start.
     */
    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public RequestHolder getRequestHolder() {
        return requestHolder;
    }

    public void setRequestHolder(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    /**
     * <pre>
     *     usage : 
     *     1、get优先级
     * </pre>
     * @return 优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * <pre>
     *     usage : 
     *     1、set优先级
     * </pre>
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
}
