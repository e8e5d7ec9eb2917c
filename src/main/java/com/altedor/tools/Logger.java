/*
 * Static logging helpers that write to the Android debug log under one tag. store and publicStore
 * also append messages to a log.txt file, and they write only after setContext has supplied a
 * Context. tryFunc runs a Callable, logs any failure and turns it into an IllegalStateException.
 */
package com.altedor.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;

public final class Logger {


    public static final String TAG = "Logger.d";
    private static Context context;

    public static void d(String text) {
        Log.d(TAG, text);
    }

    public static void d(String text, Exception e) {
        Log.d(TAG, text, e);
    }

    public static void setContext(Context con) {
        context = con;
    }

    public static void store(String text) {
        if(context != null) {
            // The file is opened for appending, and each entry is written after a line break, so
            // the file begins with an empty line.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(context.getFilesDir(), "log.txt"), true))) {
                writer.newLine();
                writer.write(text, 0, text.length());
            } catch (Exception e) {
                // Any failure to write surfaces as an unchecked RuntimeException.
                throw new RuntimeException();
            }
        }
    }

    public static final Object tryFunc(Callable listener) {
        try {
            return listener.call();
        } catch (Exception e) {
            d("Failed on " + listener.getClass().getName(), e);
            // The failure is logged with the Callable's class name before the unchecked exception
            // is thrown.
            throw new IllegalStateException();
        }
    }



    /**
     * Logs each item as a separate entry, using its toString.
     */
    static public final void d(List lst) {
        for (Object item : lst) {
            d(item.toString());
        }
    }

    public static void publicStore(String text) {
        if(context != null) {
            // Writes to the root of external storage instead of the app's files directory, but
            // still only after setContext has been called.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory(), "log.txt"), true))) {
                writer.newLine();
                writer.write(text, 0, text.length());
            } catch (Exception e) {
                throw new RuntimeException();
            }
        }
    }
}
