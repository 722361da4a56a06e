/*
 * Prints each message to standard output as a bracketed line, so i("Net", "up") gives
 * "[INFO][Net]up". The Throwable overloads print that line first and then the stack trace.
 */
package cn.evledex.framework.log;

/**
 * 系统默认的日志输出器.<br>
 *
 */
public class DefaultLogger extends Logger {
    /**
     * The first argument is the level label, not a format pattern.
     */
    private String format(String format, String tag, String info) {
        return String.format("[%s][%s]%s", format, tag, info);
    }

    public void i(String tag, String info) {
        System.out.println(format("INFO", tag, info));
    }

    public void i(String tag, String info, Throwable tr) {
        i(tag, info);
        tr.printStackTrace(System.out);
    }

    public void d(String tag, String info) {
        System.out.println(format("DEBUG", tag, info));
    }

    public void d(String tag, String info, Throwable tr) {
        d(tag, info);
        tr.printStackTrace(System.out);
    }

    public void v(String tag, String info) {
        System.out.println(format("VERBOS", tag, info));
    }

    public void v(String tag, String info, Throwable tr) {
        v(tag, info);
        tr.printStackTrace(System.out);
    }

    public void e(String tag, String info) {
        System.out.println(format("ERROR", tag, info));
    }

    public void e(String tag, String info, Throwable tr) {
        e(tag, info);
        // Unlike the other levels, the error trace goes to standard error while its message line
        // went to standard output.
        tr.printStackTrace(System.err);
    }

    public void w(String tag, String info) {
        System.out.println(format("WARN", tag, info));
    }

    public void w(String tag, String info, Throwable tr) {
        w(tag, info);
        tr.printStackTrace(System.out);
    }
}
