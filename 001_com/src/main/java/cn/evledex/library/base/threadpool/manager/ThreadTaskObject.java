package cn.evledex.library.base.threadpool.manager;

import cn.evledex.library.base.threadpool.ThreadPoolManagerFactory;

/**
 * Extends Thread only to carry a name and run(). start() queues it on a pool, and run() executes
 * on a pool worker thread.
 */
public class ThreadTaskObject extends Thread {
    private int threadPoolType = 0x00;

    /** A task of the work pool. */
    public ThreadTaskObject() {
        this(ThreadPoolConst.THREAD_TYPE_WORK, null);
    }

    public ThreadTaskObject(int threadPoolType, String threadName) {

        this.threadPoolType = threadPoolType;
        String name = ThreadPoolParamter.getInstance(threadPoolType).name();
        if (threadName != null) {
            // A null threadName leaves just the pool name.
            name = name + "_" + threadName;
        }
        setName(name);
    }

    public int getThreadPoolType() {
        return threadPoolType;
    }

    @Override
    public void start() {
        // Unlike Thread.start, a second call does not throw; it submits the task again.
        ThreadPoolManagerFactory.getThreadPoolManager().addTask(this);
    }

    /** Tasks that can stop early override this; by default there is nothing to stop. */
    public void cancel() {
    }
}
