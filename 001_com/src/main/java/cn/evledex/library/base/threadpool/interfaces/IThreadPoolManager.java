package cn.evledex.library.base.threadpool.interfaces;

import cn.evledex.library.base.threadpool.manager.ThreadTaskObject;

/**
 * 线程池管理接口
 * 
 */
public interface IThreadPoolManager {
    /**
     * 添加任务
     * @param task
     */
    void addTask(ThreadTaskObject task);

    /**
     * 停止所有工作线程
     */
    void stopAllTask();
    
    /**
     * 取消之前创建的任务
     * @param task 需要取消的任务
     * @return true取消成功
     */
    boolean removeTask(ThreadTaskObject task);
}
