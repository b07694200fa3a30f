package com.zalrevan.engine.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File and stream helpers shared by the storage, index and config code.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Creates the directory with its parents when missing; fails if the path is a file or cannot
     * be created.
     */
    public static void checkDir(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        if (dir.exists()) {
            throw new IOException("Not a directory: " + dir);
        }
        // mkdirs also returns false when another process created the directory meanwhile, so
        // isDirectory is checked again.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Could not create directory: " + dir);
        }
    }

    public static void copy(File from, File to) throws IOException {
        // An existing target file is replaced, not kept.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reads up to len bytes into buf, blocking until len bytes are read or the stream ends;
     * returns the number of bytes read.
     */
    public static int read0(InputStream stream, byte[] buf, int len) throws IOException {
        // Returns fewer than len bytes only when the stream ends first. A len of 0 returns 0
        // without reading.
        int read = 0;
        while (read < len) {
            // The offset moves forward after each read, so a short read is continued instead of
            // overwritten.
            int r = stream.read(buf, read, len - read);
            if (r < 0) {
                break;
            }
            read += r;
        }
        return read;
    }

}
