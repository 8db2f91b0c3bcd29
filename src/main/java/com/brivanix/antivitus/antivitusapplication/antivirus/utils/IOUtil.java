package com.brivanix.antivitus.antivitusapplication.antivirus.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * Closes a stream or channel, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
