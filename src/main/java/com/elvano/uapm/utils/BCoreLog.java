/*
 * Static logging front end over android.util.Log that gates each level with a flag and tags every
 * line with "ucore" plus the calling code's location, read from the current stack. By default only
 * warnings and errors are printed. initClientLog can widen the levels once by reading a control
 * string from a content provider. After that, setOpenLog does nothing and tags show class and
 * method instead of the file name. internalOpen and internalRevert switch all levels on, or back
 * to the defaults, without touching that control state. The p variants print each message twice,
 * once tagged with the caller's caller.
 */
package com.elvano.uapm.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class BCoreLog {

    private final static String TAG = "ucore";
    /**
     * Set once a provider control string has been applied. It turns setOpenLog into a no-op and
     * makes control write class.method instead of the file name. Nothing here resets it.
     */
    private static boolean isControl = false;
    /**
     * When set, verbose and debug calls are raised to info, so they print only if allowI is on.
     */
    private static boolean isLogUp = false;

    /**
     * Level gates read by every logging method.
     */
    private static boolean allowV = false;
    private static boolean allowD = false;
    private static boolean allowI = false;
    private static boolean allowW = true;
    private static boolean allowE = true;

    private static final String PROVIDER_URI = "content://com.elvano.bcore.control/info/1";
    private static final String PROVIDER_COL = "bcore_log";

    public static void initClientLog(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Any exception from the query is logged as a warning and leaves cursor null, so the
            // defaults stay.
            cursor = resolver.query(Uri.parse(PROVIDER_URI), null, null, null, null);
        } catch (Exception e) {
            w("init client log Exception: " + e.toString());
        }
        if (cursor != null && cursor.getCount() > 0) {
            String logControl = null;
            // Only the first row is read. Its value may be null, which the emptiness check below
            // filters out.
            if (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(PROVIDER_COL);
                logControl = cursor.getString(index);
            }
            // This line appears only if info logging was already on before the control string is
            // applied.
            i("client logcontrol info: " + logControl);
            if (!TextUtils.isEmpty(logControl)) {
                setDebugLog(logControl);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void internalOpen() {
        allowV = true;
        allowD = true;
        allowI = true;
        allowW = true;
        allowE = true;
    }

    public static void internalRevert() {
        allowV = false;
        allowD = false;
        allowI = false;
        allowW = true;
        allowE = true;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private static void setDebugLog(String logControl) {
        // Matching is by substring. "all" enables every level; otherwise each level letter present
        // turns that level on, e.g. "d,e up" enables debug and error and sets isLogUp. Flags are
        // only ever switched on here, never off.
        if (logControl.contains("all")) {
            allowV = true;
            allowD = true;
            allowI = true;
            allowW = true;
            allowE = true;
        } else {
            if (logControl.contains("v")) {
                allowV = true;
            }
            if (logControl.contains("d")) {
                allowD = true;
            }
            if (logControl.contains("i")) {
                allowI = true;
            }
            if (logControl.contains("w")) {
                allowW = true;
            }
            if (logControl.contains("e")) {
                allowE = true;
            }
        }
        if (logControl.contains("up")) {
            isLogUp = true;
        }
        // Marks the configuration as provider-controlled even when the string enabled nothing new.
        isControl = true;
    }

    /**
     * Toggles only the info level, and only until initClientLog has applied a control string.
     */
    public static void setOpenLog(boolean open) {
        if (!isControl) {
            allowI = open;
        }
    }

    public static void v(String msg) {
        if (isLogUp) {
            i(msg);
        } else if (allowV) {
            // A null message is printed as placeholder text instead of being passed on.
            Log.v(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void d(String msg) {
        if (isLogUp) {
            i(msg);
        } else if (allowD) {
            Log.d(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void i(String msg) {
        if (allowI) {
            Log.i(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void w(String msg) {
        if (allowW) {
            Log.w(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void e(String msg) {
        if (allowE) {
            Log.e(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void vp(String msg) {
        if (isLogUp) {
            ip(msg);
        } else if (allowV) {
            // Logs at one level twice: first tagged with the frame one level further up, then with
            // the direct caller.
            Log.v(genTagPre(), msg == null ? "msg is empty" : msg);
            Log.v(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void dp(String msg) {
        if (isLogUp) {
            ip(msg);
        } else if (allowD) {
            Log.d(genTagPre(), msg == null ? "msg is empty" : msg);
            Log.d(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void ip(String msg) {
        if (allowI) {
            Log.i(genTagPre(), msg == null ? "msg is empty" : msg);
            Log.i(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void wp(String msg) {
        if (allowW) {
            Log.w(genTagPre(), msg == null ? "msg is empty" : msg);
            Log.w(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void ep(String msg) {
        if (allowE) {
            Log.e(genTagPre(), msg == null ? "msg is empty" : msg);
            Log.e(genTag(), msg == null ? "msg is empty" : msg);
        }
    }


    /**
     * The tag-taking overloads append the given tag after the location, e.g. "ucore:
     * Foo.java(L:12): Net".
     */
    @Deprecated
    public static void v(String tag, String msg) {
        if (isLogUp) {
            i(tag, msg);
        } else if (allowV) {
            Log.v(genTag(tag), msg == null ? "msg is empty" : msg);
        }
    }

    @Deprecated
    public static void d(String tag, String msg) {
        if (isLogUp) {
            i(tag, msg);
        } else if (allowD) {
            Log.d(genTag(tag), msg == null ? "msg is empty" : msg);
        }
    }

    @Deprecated
    public static void i(String tag, String msg) {
        if (allowI) {
            Log.i(genTag(tag), msg == null ? "msg is empty" : msg);
        }
    }

    @Deprecated
    public static void w(String tag, String msg) {
        if (allowW) {
            Log.w(genTag(tag), msg == null ? "msg is empty" : msg);
        }
    }

    @Deprecated
    public static void e(String tag, String msg) {
        if (allowE) {
            Log.e(genTag(tag), msg == null ? "msg is empty" : msg);
        }
    }


    private static String genTag() {
        // The frame index is fixed relative to this method, so genTag must be called directly from
        // a public logging method. Any extra call level in between would name a different frame.
        StackTraceElement ele = Thread.currentThread().getStackTrace()[4];
        StringBuffer tagStr = new StringBuffer(TAG);
        control(tagStr, ele);
        return tagStr.toString();
    }

    private static String genTagPre() {
        String tagStr;
        StackTraceElement[] eles = Thread.currentThread().getStackTrace();
        // A stack too shallow to hold the caller's caller gives a fixed tag instead of an index
        // error.
        if (eles.length < 6) {
            tagStr = TAG + ": no previous";
        } else {
            StackTraceElement ele = Thread.currentThread().getStackTrace()[5];
            StringBuffer sb = new StringBuffer(TAG);
            control(sb, ele);
            tagStr = sb.toString();
        }
        return tagStr;
    }

    private static String genTag(String tag) {
        StackTraceElement ele = Thread.currentThread().getStackTrace()[4];
        StringBuffer sb = new StringBuffer(TAG);
        control(sb, ele);
        sb.append(": " + tag);
        return sb.toString();
    }

    private static void control(StringBuffer sb, StackTraceElement ele) {
        // A null frame appends "no ele" with no separator, giving "ucoreno ele".
        if (ele == null) {
            sb.append("no ele");
        } else if (isControl) {
            sb.append(": " + ele.getClassName());
            sb.append("." + ele.getMethodName());
            sb.append("(L:" + ele.getLineNumber() + ")");
        } else {
            sb.append(": " + ele.getFileName());
            sb.append("(L:" + ele.getLineNumber() + ")");
        }
    }

}
