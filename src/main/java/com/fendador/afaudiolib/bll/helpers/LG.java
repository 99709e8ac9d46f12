/*
 * Static helpers for logging, temp files, stream copying and storage checks. Every log method
 * funnels into a private log call that shortens long tags and writes to android.util.Log only
 * while LOGGING_ENABLED is true. IsDebuggable sets that flag from the app's debuggable flag. The
 * formatting overloads run String.format first, and they report formatting failures through the
 * error path instead of throwing.
 */
package com.fendador.afaudiolib.bll.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.MissingFormatArgumentException;

public class LG {
    public static final String TAG = LG.class.getSimpleName();
    protected static final String NATIVE_SHARED_LOG_DIR = File.separator + "nlog" + File.separator;
    protected static final String NATIVE_LOG_FILENAME = "nlog.log";
    protected static String NATIVE_LOG_FILE_PATH;
    public final static boolean DEBUG = false;
    public static boolean LOGGING_ENABLED = false;
    /**
     * Becomes the class's simple name plus an underscore, used as the prefix of temp file names.
     */
    public static final String CACHE_PREFIX = TAG + "_";

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media count as available here, while isExternalStorageWritable accepts only
        // fully mounted media.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * @param ctx       Application context
     * @param extension file extension, with or without a leading dot
     * @return tmp file or null on error
     */
    public static File getTempFile(Context ctx, String extension) {
        File f = null;
        if (extension != null) {
            try {
                // When the extension starts with a dot, every dot is stripped, and then a single
                // leading dot is added: "mp3" and ".mp3" both give ".mp3", while ".tar.gz" gives
                // ".targz".
                String ext = "." + ((extension.startsWith(".")) ? extension.replace(".", "") : extension);
                // The file gets a unique name in the app's cache directory; an IOException is
                // printed and leaves null as the result.
                f = File.createTempFile(CACHE_PREFIX, ext, ctx.getCacheDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * Copies an InputStream to an OutputStream, then flushes and closes both streams.
     *
     * @param in     the input stream, may not be null
     * @param out    the output stream
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException iox) {
            iox.printStackTrace();
            throw iox;
        } finally {
            // Nested finally blocks close out and then in, even if an earlier step throws; a
            // failed flush is only printed, while a failed close propagates to the caller.
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } finally {
                        if (in != null)
                            in.close();
                    }
                }
            } else if (in != null) {
                in.close();
            }
        }
    }

    public static boolean IsDebuggable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appinfo = new ApplicationInfo();
        // Reset first, so a failed package lookup leaves logging off.
        LOGGING_ENABLED = false;
        try {
            appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // Logging is turned on only when the FLAG_DEBUGGABLE bit is set in the installed app's
            // flags.
            if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                LOGGING_ENABLED = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return LOGGING_ENABLED;
    }

    /**
     * A single message string picks this overload, so a literal % in the message is never passed
     * to String.format.
     */
    public static void Warn(String tag, String message) {
        log(tag, Log.WARN, message);
    }

    public static void Warn(String tag, String format, Object... params) {
        log(tag, Log.WARN, format, params);
    }

    public static void Error(String tag, String message) {
        log(tag, Log.ERROR, message);
    }

    public static void Error(String tag, String prefix, Exception e) {
        log(tag, Log.ERROR, prefix, e);
    }

    public static void Error(String tag, String format, Object... params) {
        log(tag, Log.ERROR, format, params);
    }

    public static void Info(String tag, String message) {
        log(tag, Log.INFO, message);
    }

    public static void Info(String tag, String format, Object... params) {
        log(tag, Log.INFO, format, params);
    }

    public static void Debug(String tag, String message) {
            log(tag, Log.DEBUG, message);
    }

    public static void Debug(String tag, String format, Object... params) {
            log(tag, Log.DEBUG, format, params);
    }

    public static void Verbose(String tag, String message) {
            log(tag, Log.VERBOSE, message);
    }

    public static void Verbose(String tag, String format, Object... params) {
            log(tag, Log.VERBOSE, format, params);
    }

    private static void log(String tag, int level, String format, Object... params) {
        try {
            // A format with more specifiers than arguments, such as "%d %d" with one value, throws
            // MissingFormatArgumentException and is logged as an error instead.
            log(tag, level, String.format(format, params));
        } catch (MissingFormatArgumentException ex) {
            // This call binds to the non-varargs Error overload that takes an Exception, so the
            // report does not go back through String.format.
            Error(tag, "Exception in logging formatting:", ex);
        } catch (Exception ex) {
            Error(tag, "Exception in logging:", ex);
        }
    }

    private static void log(String tag, int level, String message) {
        try {
            if (message == null) {
                message = "";
            }
            // Tags longer than 23 characters are cut to their first 22, so a 30-character tag is
            // logged with 22 characters.
            if (tag.length() > 23) {
                tag = tag.substring(0, 22);
            }
            if (LOGGING_ENABLED) {
                switch (level) {
                    case Log.DEBUG:
                        Log.d(tag, message);
                        break;
                    case Log.INFO:
                        Log.i(tag, message);
                        break;
                    case Log.WARN:
                        Log.w(tag, message);
                        break;
                    case Log.ERROR:
                        Log.e(tag, message);
                        break;
                    // Any level other than debug, info, warn or error, such as Log.ASSERT, is
                    // written as verbose.
                    default:
                        Log.v(tag, message);
                }
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the Log calls is reported under this class's own
            // tag, and only if that tag allows error-level logging.
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Follows the same steps as the plain variant, and passes the exception on so that its stack
     * trace is logged too.
     */
    private static void log(String tag, int level, String message, Exception e) {
        try {
            if (message == null) {
                message = "";
            }
            if (tag.length() > 23) {
                tag = tag.substring(0, 22);
            }
            if (LOGGING_ENABLED) {
                switch (level) {
                    case Log.DEBUG:
                        Log.d(tag, message, e);
                        break;
                    case Log.INFO:
                        Log.i(tag, message, e);
                        break;
                    case Log.WARN:
                        Log.w(tag, message, e);
                        break;
                    case Log.ERROR:
                        Log.e(tag, message, e);
                        break;
                    default:
                        Log.v(tag, message, e);
                }
            }
        } catch (IllegalArgumentException ex) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

}
