/*
 * A HashMap that loads its entries from a file when built and writes them back on save. The file
 * holds an int count, then each key and its value as Java-serialized objects. put and remove set a
 * dirty flag, and save writes only when that flag is set, rewriting the whole file.
 */
package com.amazon.whisperlink.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StoreableHashMap extends HashMap {
    private File file;
    private boolean isDirty = false;

    public StoreableHashMap(File inputFile) throws IOException {
        this.file = inputFile;
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(inputFile);
            in = new ObjectInputStream(new BufferedInputStream(fileIn));
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                // super.put skips the dirty flag, so a freshly loaded map is not written again
                // until it changes.
                super.put(in.readObject(), in.readObject());
            }
        } catch (FileNotFoundException e) {
            // No stored map yet; start empty.
        } catch (Exception e) {
            // Any other read failure, such as a truncated file or an unknown class, is rethrown as
            // IOException; a missing file is caught earlier and leaves the map empty.
            throw new IOException("Unable to read existing file.", e);
        } finally {
            // Closing the ObjectInputStream also closes fileIn, so fileIn is closed directly only
            // when the object stream was never created.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Object put(Object key, Object value) {
        Object result = super.put(key, value);
        this.isDirty = true;
        return result;
    }

    public Object remove(Object key) {
        Object result = super.remove(key);
        // Only a non-null previous value marks the map dirty.
        if (result != null) {
            this.isDirty = true;
        }
        return result;
    }

    public void save() throws IOException {
        if (this.isDirty) {
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(this.file)));
                out.writeInt(size());
                Iterator iterator = entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    out.writeObject(entry.getKey());
                    out.writeObject(entry.getValue());
                }
                // Cleared only after every entry is written, so a failed save leaves the flag set
                // and the next save tries again.
                this.isDirty = false;
            } catch (Exception e) {
                throw new IOException("Failed to save file.", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
}
