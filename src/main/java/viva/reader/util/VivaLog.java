/*
 * Logging wrappers around android.util.Log that do nothing and return -1 unless the static DEBUG
 * switch is on, which it is not by default. When it is on, each call replaces a null message with
 * "null", passes a level letter to writeToFile, and then writes to logcat. writeStringToFile
 * creates a file and its parent folders if they are missing, and copies a string into the file in
 * chunks.
 */
package viva.reader.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class VivaLog {
    private static final String TAG = "VivaLog";

    private final static String LEVEL_D = "D";
    private final static String LEVEL_W = "W";
    private final static String LEVEL_E = "E";

    /**
     * A single static flag shared by every caller and changed only through setDebug.
     */
    private static boolean DEBUG = false;

	public static void setDebug(boolean open)
	{
        DEBUG = open;
	}

	public static boolean getDebug()
	{
		return DEBUG;
	}
	
    /**
     * When enabled, returns android.util.Log's byte count; -1 signals that logging was switched
     * off.
     */
    public static int d(String tag, String msg) {
        if (!DEBUG) {
            return -1;
        }
        // The substitution gives both writeToFile and android.util.Log a non-null message.
        if (null == msg) {
            msg = "null";
        }
        writeToFile(LEVEL_D, tag, msg, null);
        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (!DEBUG) {
            return -1;
        }
        if (null == msg) {
            msg = "null";
        }
        writeToFile(LEVEL_D, tag, msg, tr);
        return android.util.Log.d(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        if (!DEBUG) {
            return -1;
        }
        if (null == msg) {
            msg = "null";
        }
        writeToFile(LEVEL_W, tag, msg, null);
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (!DEBUG) {
            return -1;
        }
        if (null == msg) {
            msg = "null";
        }
        writeToFile(LEVEL_W, tag, msg, tr);
        return android.util.Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        if (!DEBUG) {
            return -1;
        }
        if (null == msg) {
            msg = "null";
        }
        writeToFile(LEVEL_E, tag, msg, null);
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (!DEBUG) {
            return -1;
        }
        if (null == msg) {
            msg = "null";
        }
		writeToFile(LEVEL_E, tag, msg, tr);
        return android.util.Log.e(tag, msg, tr);
    }

    public static void destroy() {
    }

    public static void flush() {
    }

    private static void writeToFile(String level, String tag, String msg, Throwable tr) {
    }

    /**
     * Returns true only when the number of characters written equals str.length(); append decides
     * whether existing file content is kept or replaced.
     */
    private static boolean writeStringToFile(File file, String str, boolean append) {
        char[] temp = new char[1024];
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        int hasWriteBits = 0;
        try {
            //创建文件文件夹及文件 begin
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //创建文件文件夹及文件 end
            if (file.exists()) {
                bufferedReader = new BufferedReader(new StringReader(str));
                bufferedWriter = new BufferedWriter(new FileWriter(file, append));
                // read returns -1 at end of input; the update clause writes each chunk and then
                // adds its size. For example, 2500 characters are read as 1024, 1024 and 452,
                // giving 2500.
                for (int readSize = -1; 
                        - 1 != (readSize = bufferedReader.read(temp, 0, temp.length)); 
                        bufferedWriter.write(temp,0,readSize), hasWriteBits += readSize) {
                }
                bufferedWriter.flush();
            }
            // If the file still does not exist, the loop is skipped and hasWriteBits stays 0, so
            // the result is true only for an empty string.
            return hasWriteBits == str.length();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed before the reader, and close failures are only printed, so they
            // do not change the result.
            try {
                if (null != bufferedWriter) {
                    bufferedWriter.close();
                }
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException in the try block.
        return false;
    }
    
}
