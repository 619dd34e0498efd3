/*
 * Represents a file open mode with two shared instances, READ with value 0 and WRITE with value 1.
 * The private constructor means no other instances exist, and both lookups return null for
 * anything they do not match.
 */
package com.amazon.whisperlink.filetransfer;

import java.io.Serializable;

import unnamed.IntValue;

public class OpenMode implements IntValue, Serializable {
    public static final OpenMode READ = new OpenMode(0);
    public static final OpenMode WRITE = new OpenMode(1);
    private final int value;

    private OpenMode(int value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so "read" or a null name gives null.
     */
    public static OpenMode findByName(String name) {
        if ("READ".equals(name)) {
            return READ;
        } else {
            return "WRITE".equals(name) ? WRITE : null;
        }
    }

    public static OpenMode findByValue(int value) {
        switch(value) {
            case 0:
                return READ;
            case 1:
                return WRITE;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
