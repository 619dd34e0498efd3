/*
 * Holds stateless helpers that close cursors and streams without failing, shuffle index orders
 * from one shared Random, and copy a stream into a file while reporting each block read.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/** Closing, copying and shuffling helpers shared by the app. */
public final class MiscUtils {
    private static final Random random = new Random();

    public static void closeCursor(Cursor cursor) {
        // Closing an already closed cursor is skipped, and null is accepted.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception e) {
            // A failed close is only logged at debug level and never reaches the caller.
            Log.d("MiscUtils", "close failed", e);
        }
    }

    /** The numbers 0 .. size-1 in a random order (Fisher-Yates). */
    public static int[] randomPermutation(int size) {
        int[] order = new int[size];
        for (int i = 0; i < size; i++)
            order[i] = i;
        // Walks from the end, swapping each slot with one at or below it; for size 3 the loop runs
        // with i = 2 and i = 1, and sizes 0 and 1 return without swaps.
        for (int i = size - 1; i > 0; i--) {
            // j ranges over 0..i inclusive, so an element may keep its place, which keeps every
            // order equally likely.
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        return order;
    }

    /** Copies the stream into the file, telling the listener of each block. */
    public static void writeToFile(InputStream in, File file, WriteListener listener) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                // The listener gets the reused buffer, whose first read bytes are valid only until
                // the next read overwrites them.
                if (listener != null)
                    listener.onWrite(read, buffer);
            }
        } finally {
            // Both streams are closed even when a read or write throws, so the caller's input
            // stream is closed as well.
            closeQuietly(out);
            closeQuietly(in);
        }
    }
}
