package cn.evledex.framework.log;

import android.util.Log;

/**
 * Holds the log level that new loggers read when they are built.
 */
public class LogLevelProxy {

    private static final LogLevelProxy INSTANCE = new LogLevelProxy();

    private int level = Log.VERBOSE;

    public static LogLevelProxy getInstance() {
        return INSTANCE;
    }

    public int getLevel() {
        return level;
    }
}
