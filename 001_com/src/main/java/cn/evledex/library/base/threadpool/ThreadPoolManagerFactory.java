/*
 * Returns the manager that SingletonFactory supplies for the ThreadPoolManager class, typed as
 * IThreadPoolManager so callers see only add, remove and stop.
 */
package cn.evledex.library.base.threadpool;

import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.base.threadpool.interfaces.IThreadPoolManager;
import cn.evledex.library.base.threadpool.manager.ThreadPoolManager;

/**
 * 获取线程池管理接口实例工厂
 * 
 */
public class ThreadPoolManagerFactory {

    /**
     * 获取线程池管理接口实例
     * @return
     */
    public static IThreadPoolManager getThreadPoolManager() {
        return SingletonFactory.getInstance(ThreadPoolManager.class);
    }
}
