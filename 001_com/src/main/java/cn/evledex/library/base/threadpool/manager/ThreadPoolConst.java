/*
 * Pool-type keys for tasks: file transfer equals the work value 0, so both share one pool, while
 * 100 selects another.
 */
package cn.evledex.library.base.threadpool.manager;

public class ThreadPoolConst {

    /**
     * 工作线程类型
     */
    public final static int THREAD_TYPE_WORK = 0x00;
    /**
     * 上传文件线程类型
     */
    public final static int THREAD_TYPE_FILE_TRANSFER = THREAD_TYPE_WORK;
    
    /**
     * 其他线程类型
     */
    public final static int THREAD_TYPE_OTHERS = 100;

}
