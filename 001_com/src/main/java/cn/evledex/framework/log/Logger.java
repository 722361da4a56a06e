package cn.evledex.framework.log;

/**
 * 日志输出器父类
 * 
 *
 */
public abstract class Logger {

    /**
     * Read once, when each instance is built; later changes reach only loggers created after them.
     */
    protected int level = LogLevelProxy.getInstance().getLevel();

    private static Logger logger = null;

    /**
     * 设置日志输出器.<br>
     * 
     * @param l
     *            日志输出器
     */
    public static void setLogger(Logger l) {
        // Passing null makes getLogger fall back to default loggers again.
        logger = l;
    }

    /**
     * 获取设置的日志输出器，如果未设置日志输出器，则返回一个新的默认日志输出器
     * 
     * @return
     */
    public static Logger getLogger() {
        // Until a logger is set, every call builds a new DefaultLogger; nothing is cached.
        return logger == null ? new DefaultLogger() : logger;
    }

    /**
     * 输出infomation日志.<br>
     * 
     * @param tag
     * @param info
     */
    public abstract void i(String tag, String info);

    /**
     * 输出infomation日志.<br>
     * 
     * @param tag
     * @param info
     * @param tr
     */
    public abstract void i(String tag, String info, Throwable tr);

    /**
     * 输出debug日志.<br>
     * 
     * @param tag
     * @param info
     */
    public abstract void d(String tag, String info);

    /**
     * 输出debug日志.<br>
     * 
     * @param tag
     * @param info
     * @param tr
     */
    public abstract void d(String tag, String info, Throwable tr);

    /**
     * 输出error日志.<br>
     * 
     * @param tag
     * @param info
     */
    public abstract void e(String tag, String info);

    /**
     * 输出error日志.<br>
     * 
     * @param tag
     * @param info
     * @param tr
     */
    public abstract void e(String tag, String info, Throwable tr);

    /**
     * 输出warn日志.<br>
     * 
     * @param tag
     * @param info
     */
    public abstract void w(String tag, String info);

    /**
     * 输出warn日志.<br>
     * 
     * @param tag
     * @param info
     * @param tr
     */
    public abstract void w(String tag, String info, Throwable tr);

    /**
     * 输出verbose日志.<br>
     * 
     * @param tag
     * @param info
     */
    public abstract void v(String tag, String info);

    /**
     * 输出verbose日志.<br>
     * 
     * @param tag
     * @param info
     * @param tr
     */
    public abstract void v(String tag, String info, Throwable tr);
}
