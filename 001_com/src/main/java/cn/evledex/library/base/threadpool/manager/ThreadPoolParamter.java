package cn.evledex.library.base.threadpool.manager;

/**
 * Pool sizes per thread type (see ThreadPoolConst); keep-alive is in milliseconds.
 */
public enum ThreadPoolParamter {

    WORK(ThreadPoolConst.THREAD_TYPE_WORK, 3, 6, 30000, 64),
    OTHERS(ThreadPoolConst.THREAD_TYPE_OTHERS, 2, 4, 30000, 64);

    private final int type;
    private final int corePoolSize;
    private final int maximumPoolSize;
    private final long keepAliveTime;
    private final int poolQueueSize;

    ThreadPoolParamter(int type, int corePoolSize, int maximumPoolSize, long keepAliveTime, int poolQueueSize) {
        this.type = type;
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.keepAliveTime = keepAliveTime;
        this.poolQueueSize = poolQueueSize;
    }

    /** An unknown type gets the pool of other threads. */
    public static ThreadPoolParamter getInstance(int type) {
        for (ThreadPoolParamter paramter : values()) {
            if (paramter.type == type) {
                return paramter;
            }
        }
        return OTHERS;
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public long getKeepAliveTime() {
        return keepAliveTime;
    }

    public int getPoolQueueSize() {
        return poolQueueSize;
    }
}
