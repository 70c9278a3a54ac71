// Part of the platform stand-in (kd.bos): loggers writing to standard error ("{}" placeholders filled in order).
package kd.bos.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return new Log() {
            @Override
            public boolean isInfoEnabled() {
                // Always true in this stub, so info output can never be switched off, whereas a
                // configured logger answers from its configured level.
                return true;
            }

            @Override
            public void info(String msg) {
                write("INFO", msg, null);
            }

            @Override
            public void info(String msg, Throwable t) {
                write("INFO", msg, t);
            }

            @Override
            public void info(String format, Object... args) {
                write("INFO", fill(format, args), last(args));
            }

            @Override
            public void error(String msg) {
                write("ERROR", msg, null);
            }

            @Override
            public void error(Throwable t) {
                write("ERROR", String.valueOf(t), t);
            }

            @Override
            public void error(String msg, Throwable t) {
                write("ERROR", msg, t);
            }

            @Override
            public void error(String format, Object... args) {
                write("ERROR", fill(format, args), last(args));
            }

            private void write(String level, String msg, Throwable t) {
                synchronized (System.err) {
                    System.err.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + ' ' + level + ' '
                            + Thread.currentThread().getName() + ' ' + name + " - " + msg);
                    if (t != null) {
                        t.printStackTrace();
                    }
                }
            }
        };
    }

    private static String fill(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format == null ? -1 : format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        return format == null ? "null" : sb.append(format.substring(from)).toString();
    }

    private static Throwable last(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }
}
