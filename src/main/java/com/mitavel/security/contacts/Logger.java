/*
 * Static wrappers over android.util.Log plus helpers that write text or stack traces to files.
 * Most levels log only when debugEnabled is set; error() follows errorEnabled instead, while
 * errorTagged and errorWithThrowable still follow debugEnabled.
 */
package com.mitavel.security.contacts;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {

    /**
     * Read once at class initialisation from PackageUtils.isDebuggable(); being public and
     * non-final, it can be changed at run time.
     */
    public static boolean debugEnabled = PackageUtils.isDebuggable();


    private static final String TAG = "vendor_sec_log";
    /**
     * Tagged methods add the caller's tag to this prefix, so debugTagged("LBSTool", ...) logs
     * under vendor_sec_log---LBSTool.
     */
    private static final String TAGP = TAG+"---";


    public static void debug(String message) {
        // Concatenating with "" turns a null message into the text null.
        if (debugEnabled)
            Log.d(TAG, "" + message);
    }

    public static void info(String message) {
       if (debugEnabled) {
            Log.i(TAG, "" + message);
        }
    }
    public static void verbose(String message) {
        if (debugEnabled) {
            Log.v(TAG, "" + message);
        }
    }

    public static void warn(String message) {
        if (debugEnabled) {
            Log.w(TAG, "" + message);
        }
    }

    public static boolean errorEnabled=true;
    public static void error(String message) {
        if(errorEnabled) {
	    Log.e(TAG, "" + message);
        }
    }




    public static void debugTagged(String tag, String message) {
        if (debugEnabled) {
            Log.d(TAGP + tag, "" + message);
        }
    }
    public static void infoTagged(String tag, String message) {
        if (debugEnabled) {
            Log.i(TAGP + tag, "" + message);
        }
    }
    public static void errorTagged(String tag, String message) {
        if (debugEnabled) {
            Log.e(TAGP + tag, "" + message);
        }
    }
    public static void errorWithThrowable(String tag,String message, Throwable t) {
       if (debugEnabled) {
            Log.e(TAGP + tag, message, t);
        }
    }


    public static String stackTraceToString(Throwable t) {
        StringWriter stringWriter = new StringWriter(1024);
        PrintWriter printWriter   = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

    public static boolean saveStackTraceToFile(Throwable t, File dstfile, boolean append) {
        return writeTextToFile(stackTraceToString(t), dstfile, append);
    }

    public static boolean saveTextToFile(String text, File dstfile) {
        return writeTextToFile(text, dstfile, false);
    }


    /**
     * Null or blank text writes nothing and returns false; otherwise CRLF is appended, parent
     * directories are created and the bytes, in the platform default charset, are written or
     * appended per append. True means the write and flush succeeded.
     */
    public static boolean writeTextToFile(String data, File dstfile, boolean append) {
	boolean flag = false;
	if (data == null || data.trim().length() == 0) {
	    return flag;
	}	
	FileOutputStream o = null;
	try {
	    data += "\r\n";
	    dstfile.getParentFile().mkdirs();
	    o = new FileOutputStream(dstfile, append);
	    o.write(data.getBytes());
	    o.flush();
	    flag = true;
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    IoUtils.closeQuietly(o);
	}
	return flag;
    }

}
