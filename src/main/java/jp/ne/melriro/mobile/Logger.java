/*
 * Provides logging entry points under the tag LiveOnMobile, but every method body is empty, so
 * calls produce no output and cost only evaluating their arguments.
 */
package jp.ne.melriro.mobile;

public class Logger {
    private static final String TAG = "LiveOnMobile";

    /**
     * Delegates to heap(String) with TAG, whose body is also empty.
     */
    public static final void heap() { heap(TAG); }

    public static final void i(String class_fname) { }
    public static final void d(String class_fname) { }
    public static final void e(String class_fname) { }
    public static final void w(String class_fname) { }
    public static final void v(String class_fname) { }

    public static final void heap(String tag) {
    }
    public static final void i(String tag, String msg) {
    }
    public static final void d(String tag, String msg) {
    }
    public static final void e(String tag, String msg) {
    }
    public static final void w(String tag, String msg) {
    }
    public static final void v(String tag, String msg) {
    }
}
