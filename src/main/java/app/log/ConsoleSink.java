/*
 * Implements LogSink by writing each line to standard output, except error lines, which go to
 * standard error.
 */
package app.log;

/**
 * Prints each log line to the console as "LEVEL/tag: message".
 */
public class ConsoleSink implements LogSink {

    @Override
    public void d(String tag, String message) {
        System.out.println("D/" + tag + ": " + message);
    }

    @Override
    public void i(String tag, String message) {
        System.out.println("I/" + tag + ": " + message);
    }

    @Override
    public void w(String tag, String message) {
        System.out.println("W/" + tag + ": " + message);
    }

    @Override
    public void e(String tag, String message) {
        System.err.println("E/" + tag + ": " + message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        // The throwable is printed through its toString, so only its class and message appear, not
        // its stack trace; a null throwable prints "null".
        System.err.println("E/" + tag + ": " + message + " " + throwable);
    }
}
