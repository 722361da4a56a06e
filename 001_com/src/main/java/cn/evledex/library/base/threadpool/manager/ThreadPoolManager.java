/*
 * Runs tasks on thread pools built on first use, one per pool type read from each task, sized by
 * ThreadPoolParamter for that type. addTask finds or builds the pool under the map lock and
 * submits outside it; removeTask pulls a still-queued task from its pool; stopAllTask shuts every
 * pool down and empties the map, so a later addTask builds a fresh pool.
 */
package cn.evledex.library.base.threadpool.manager;

import cn.evledex.library.base.threadpool.interfaces.IThreadPoolManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager implements IThreadPoolManager {

    private final Map<Integer, BaseThreadPool> threadPoolMap = new HashMap<Integer, BaseThreadPool>();

    public void addTask(ThreadTaskObject task) {

        if (task != null) {
            BaseThreadPool threadPool = null;;

            // Lookup and insert share one lock so two first tasks of the same type cannot each
            // build a pool.
            synchronized (threadPoolMap) {
                threadPool = threadPoolMap.get(task.getThreadPoolType());
                if (threadPool == null) {
                    threadPool = new BaseThreadPool(ThreadPoolParamter.getInstance(task.getThreadPoolType()));
                    threadPoolMap.put(task.getThreadPoolType(), threadPool);
                }
            }
            // Submitted outside the lock because a saturated pool runs the task on this calling
            // thread.
            threadPool.execute(task);
        }
    }

    @Override
    public boolean removeTask(ThreadTaskObject task) {
        BaseThreadPool threadPool;
        synchronized (threadPoolMap) {
            threadPool = threadPoolMap.get(task.getThreadPoolType());
        }
        if (threadPool != null) {
            // Only a task still waiting in the queue can be removed; one already running is not
            // stopped.
            return threadPool.remove(task);
        } else {
            return false;
        }
    }

    public void stopAllTask() {

        if (threadPoolMap != null) {
            synchronized (threadPoolMap) {
                Iterator<Integer> iterator = threadPoolMap.keySet().iterator();
                BaseThreadPool threadPool = null;
                while (iterator.hasNext()) {
                    threadPool = threadPoolMap.get(iterator.next());
                    if (threadPool != null) {
                        threadPool.shutdown();
                    }
                }
                threadPoolMap.clear();
            }
        }
    }

    private class BaseThreadPool extends ThreadPoolExecutor {

        public BaseThreadPool(ThreadPoolParamter threadPoolParamter) {
            // Keep-alive is in milliseconds; once the bounded queue and all threads are full, the
            // submitting thread runs the task itself.
            super(threadPoolParamter.getCorePoolSize(), threadPoolParamter.getMaximumPoolSize(),
                    threadPoolParamter.getKeepAliveTime(), TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(
                            threadPoolParamter.getPoolQueueSize()), new ThreadPoolExecutor.CallerRunsPolicy());
        }
    }

}
