/*
 * Creates append-only data files under a root directory and writes log entries into them through
 * FileStore objects. create picks the first free name of the form prefix-N.ld in a subdirectory.
 * FileStore.store appends each entry's raw bytes and records the path, offset and length back on
 * the entry, and can also write an "offset length" text line to a companion .pos file. close shuts
 * the streams and hands the data file to a background compressor thread. waitForCompThreads blocks
 * until those threads finish.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.util.IOUtils;
import com.zalrevan.engine.util.NumCharCodes;
import com.zalrevan.engine.util.ThreadController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class FileStorage {
    
    private static final Logger LOG = Logger.getLogger(FileStorage.class);
    
    /**
     * Read once at class load from the system property l.ls.write_pos_file; parseBoolean yields
     * false when the property is absent, so .pos files are off by default.
     */
    private static final boolean WRITE_POS_FILE;
    
    public static final char COUNT_SEP = '-';
    
    private final File logstoreDir;
    
    /**
     * Holds the compression threads started by doZip so that waitForCompThreads can wait for all
     * of them.
     */
    private final ThreadController tCtrllr = new ThreadController();
    
    static {
        WRITE_POS_FILE = Boolean.parseBoolean(System.getProperty("l.ls.write_pos_file"));
    }
    
    public FileStorage(File logstoreDir) {
        this.logstoreDir = logstoreDir;
    }
    
    public FileStore create(String dirName, String prefix) throws IOException {
        File dir = new File(logstoreDir, dirName);
        IOUtils.checkDir(dir);
        File[] items = dir.listFiles();
        int count = 1;
        String dataFileName;
        // The counter starts at 1 and rises until no existing name begins with the candidate, so
        // compressed or .pos leftovers also mark a number as taken; with app-1.ld.gz and app-2.ld
        // present, app-1.ld and app-2.ld are rejected and app-3.ld is returned.
        do {
            dataFileName = prefix + COUNT_SEP + count + ".ld";
            count++;
        } while (checkFileNameBegins(items, dataFileName));
        File file = new File(dir, dataFileName);
        // The .pos file shares the data file's name plus ".pos", which create's prefix check then
        // treats as occupying that number too.
        return WRITE_POS_FILE ? new FileStore(file, new File(dir, dataFileName + ".pos")) : new FileStore(file);
    }
    
    /**
     * Returns true when any listed name starts with fileName; a prefix match rather than equality.
     */
    private boolean checkFileNameBegins(File[] items, String fileName) {
        for (File f : items) {
            if (f.getName().startsWith(fileName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Compression runs on its own named thread, so close returns without waiting for it.
     */
    private void doZip(File file2comp) {
        String threadName = "LogstoreCompressor(" + file2comp.getName() + ")";
        CompRun comp = new CompRun(file2comp);
        tCtrllr.addAndStartThread(threadName, comp);
    }
    
    private class CompRun implements Runnable {
        
        private final File file2comp;
        
        public CompRun(File file2comp) {
            this.file2comp = file2comp;
        }
        
        @Override
        public void run() {
            try {
                FileStorageCompress.DEF_COMP.compress(file2comp);
                // The raw file is removed only after compress returned normally; if deletion fails
                // it is scheduled for JVM exit, and on IOException the raw file is kept and the
                // error logged at debug.
                if (!file2comp.delete()) {
                    file2comp.deleteOnExit();
                }
            } catch (IOException e) {
                LOG.debug(null, e);
            }
        }
        
    }
    
    public void waitForCompThreads() {
        tCtrllr.waitForAll();
    }
    
    public class FileStore {
        
        private final File file;
        
        private final FileOutputStream fos;
        
        private final String fileName;
        
        /**
         * Starts at the existing file length, so offsets stay correct when appending to a file
         * that already has data; volatile so getFileSize on other threads sees the latest value.
         */
        private volatile long filePos;
        
        /**
         * Counts only entries written through this instance, not entries already in the file.
         */
        private volatile int count;
        
        private FileOutputStream posFos;
        
        /**
         * Scratch space reused for every .pos line that updateBuf builds.
         */
        private byte[] buf = new byte[33];
        
        public FileStore(File file) throws IOException {
            this(file, null);
        }
        
        /**
         * Both streams open in append mode, so reopening an existing file keeps its content.
         */
        public FileStore(File file, File posFile) throws IOException {
            this.file = file;
            this.fos = new FileOutputStream(file, true);
            this.fileName = file.getName();
            this.filePos = file.length();
            this.count = 0;
            if (posFile != null) {
                this.posFos = new FileOutputStream(posFile, true);
            }
        }
        
        public int getCount() {
            return count;
        }
        
        public long getFileSize() {
            return filePos;
        }
        
        /**
         * Path and offset are set before writing, length only after a successful write; on
         * IOException the error is logged, filePos and count are unchanged, and this call sets no
         * length on the entry.
         */
        public void store(LogEntry entry) {
            entry.setStorePath(fileName);
            entry.setStoreDataOffset(this.filePos);
            try {
                byte[] bytes = entry.getRawAsByteArray();
                fos.write(bytes);
                if (posFos != null) {
                    // The line records the offset before filePos advances; a 120-byte entry
                    // written at offset 4000 gives "4000 120".
                    posFos.write(buf, 0, updateBuf(filePos, bytes.length));
                }
                filePos += bytes.length;
                count++;
                entry.setStoreDataLength(bytes.length);
            } catch (IOException e) {
                LOG.error(null, e);
            }
        }
        
        public void close() {
            if (fos != null) {
                try {
                    fos.close();
                    // Compression is queued only after the data stream closed without error; a
                    // failing close skips it.
                    doZip(file);
                } catch (IOException e) {
                    LOG.debug(null, e);
                }
            }
            if (posFos != null) {
                try {
                    posFos.close();
                } catch (IOException e) {
                    LOG.debug(null, e);
                }
            }
        }
        
        /**
         * Builds "pos length\n" in buf and returns the number of bytes used, which store passes as
         * the write length.
         */
        private int updateBuf(long pos, int length) {
            int bufPos = NumCharCodes.writeLongCharsToByteArray(pos, buf, 0);
            buf[bufPos++] = (byte) ' ';
            bufPos += NumCharCodes.writeIntCharsToByteArray(length, buf, bufPos);
            buf[bufPos++] = (byte) '\n';
            return bufPos;
        }
        
    }
    
}
