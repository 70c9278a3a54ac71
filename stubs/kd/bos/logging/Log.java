// Part of the platform stand-in (kd.bos): a logger.
package kd.bos.logging;

public interface Log {

    boolean isInfoEnabled();

    void info(String msg);

    void info(String msg, Throwable t);

    void info(String format, Object... args);

    void error(String msg);

    void error(Throwable t);

    void error(String msg, Throwable t);

    void error(String format, Object... args);
}
