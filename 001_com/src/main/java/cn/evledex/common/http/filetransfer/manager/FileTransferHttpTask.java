/*
 * Thread-pool task that passes its pool type and the fixed name "FileTransferHttpTask" to
 * ThreadTaskObject; its cancel adds nothing beyond the superclass call.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.filetransfer.vo.RequestHolder;
import cn.evledex.library.base.threadpool.manager.ThreadTaskObject;

/**
 * <pre>
 *     usage : 
 *     1、线程池任务类，子类可根据规则重写任务内容、任务结果、取消方法
 *     
 *     2、外界需要在使用的时候重写，否则无意义！
 *     
 * </pre>
 */
public class FileTransferHttpTask extends ThreadTaskObject{
    public FileTransferHttpTask(int threadPoolType, RequestHolder requestHolder) {
        super(threadPoolType, "FileTransferHttpTask");
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、重写任务取消方法
     * </pre>
     */
    @Override
    public void cancel() {
        super.cancel();
    }
}
