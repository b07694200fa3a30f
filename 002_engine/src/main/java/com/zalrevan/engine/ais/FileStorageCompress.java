/*
 * Chooses one compression format for the process and opens data files that may be stored gzipped,
 * Snappy-compressed or raw. Gzip is the default; Snappy is used when the system property usesnappy
 * is set to any value. Each compressor writes to a .tmp sibling first and renames it to the final
 * .gz or .snappy name only after all input was written, so the final name appears only for
 * complete output and a failure leaves the input file untouched.
 */
package com.zalrevan.engine.ais;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xerial.snappy.SnappyInputStream;
import org.xerial.snappy.SnappyOutputStream;

public final class FileStorageCompress {
    
    /**
     * Set once in the static initializer; it is public and not final, so other code may replace
     * it.
     */
    public static Compressor DEF_COMP;
    
    static {
        if (System.getProperty("usesnappy") == null) {
            DEF_COMP = new GzCompressor();
        } else {
            DEF_COMP = new SnappyCompressor();
        }
    }
    
    /**
     * Lookup order is .gz, then .snappy, then the raw name; if app-3.ld.gz exists it is returned
     * even when the raw app-3.ld is still there awaiting deletion. When none exists, the final
     * FileInputStream throws FileNotFoundException.
     */
    public static InputStream getStream(File dir, String fileName) throws IOException {
        File f = new File(dir, fileName + ".gz");
        if (f.exists()) {
            return new GZIPInputStream(new FileInputStream(f));
        }
        f = new File(dir, fileName + ".snappy");
        if (f.exists()) {
            return SnappyCompressor.createSnappyInputStream(new FileInputStream(f));
        }
        f = new File(dir, fileName);
        return new FileInputStream(f);
    }
    
    public interface Compressor {
        
        public void compress(File file2comp) throws IOException;
        
    }
    
    public static class GzCompressor implements Compressor {
        
        @Override
        public void compress(File file2comp) throws IOException {
            // Outputs are named from the canonical path, so they sit beside the resolved input
            // file.
            String canonical = file2comp.getCanonicalPath();
            File gzFile = new File(canonical + ".gz");
            File gztmpFile = new File(canonical + ".gz.tmp");
            try (FileInputStream fis = new FileInputStream(file2comp);
                    GZIPOutputStream gzos = new GZIPOutputStream(new FileOutputStream(gztmpFile))) {
                byte[] buffer = new byte[4096];
                int b;
                // read returns -1 at end of input, which ends the loop.
                while ((b = fis.read(buffer)) > 0) {
                    gzos.write(buffer, 0, b);
                }
                // finish writes the gzip trailer; the resource close afterwards closes the
                // underlying file.
                gzos.finish();
                gzos.flush();
            } catch (IOException e) {
                // the partial output is dropped; the raw file stays
                gztmpFile.delete();
                throw e;
            }
            // A failed rename removes the temporary file and throws, so CompRun keeps the raw
            // file.
            if (!gztmpFile.renameTo(gzFile)) {
                gztmpFile.delete();
                throw new IOException("Unable to rename file " + gztmpFile + " to " + gzFile + ", tmp file removed.");
            }
        }
        
    }
    
    public static class SnappyCompressor implements Compressor {
        
        public static InputStream createSnappyInputStream(InputStream is) throws IOException {
            return new SnappyInputStream(is);
        }
        
        @Override
        public void compress(File file2comp) throws IOException {
            String canonical = file2comp.getCanonicalPath();
            File snappyFile = new File(canonical + ".snappy");
            File snappytmpFile = new File(canonical + ".snappy.tmp");
            // 32 KiB serves both as the Snappy block size and as the read buffer length.
            int blockSize = 32 * 1024;
            try (FileInputStream fis = new FileInputStream(file2comp);
                    SnappyOutputStream sos = new SnappyOutputStream(new FileOutputStream(snappytmpFile), blockSize)) {
                byte[] buffer = new byte[blockSize];
                int b;
                while ((b = fis.read(buffer)) > 0) {
                    sos.write(buffer, 0, b);
                }
                // flush pushes out the last partial block before the resources close.
                sos.flush();
            } catch (IOException e) {
                snappytmpFile.delete();
                throw e;
            }
            if (!snappytmpFile.renameTo(snappyFile)) {
                snappytmpFile.delete();
                throw new IOException("Unable to rename file " + snappytmpFile + " to " + snappyFile + ", tmp file removed.");
            }
        }
        
    }
    
    private FileStorageCompress() {
    }
    
}
