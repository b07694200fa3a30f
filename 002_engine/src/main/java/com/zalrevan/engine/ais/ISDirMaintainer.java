/*
 * Prepares the index and storage roots at startup: it makes sure a "default" subdirectory exists
 * in each, then moves every other index directory into the default layout. A subdirectory of
 * indexDir counts only if Lucene finds an index in it. It is moved into indexDir/default under the
 * same name, and every storage file whose name starts with that name plus "-" moves into
 * storageDir/default.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.util.IOUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public final class ISDirMaintainer {
    
    private static final Logger LOG = Logger.getLogger(ISDirMaintainer.class);
    
    public static void check(File indexDir, File storageDir) throws IOException {
        File defaultIDir = new File(indexDir, IndexController.DEFAULT_DIRNAME);
        IOUtils.checkDir(defaultIDir);
        
        File defaultSDir = new File(storageDir, IndexController.DEFAULT_DIRNAME);
        IOUtils.checkDir(defaultSDir);
        
        checkOldIndexes(indexDir, storageDir, defaultIDir, defaultSDir);
    }
    
    private static void checkOldIndexes(File indexDir, File storageDir, File defaultIDir, File defaultSDir) throws IOException {
        File[] items = indexDir.listFiles();
        for (File item : items) {
            if (item.isDirectory() && !item.getName().equals(IndexController.DEFAULT_DIRNAME)) {
                // The directory is opened only to test for an index and is closed before the
                // rename.
                Directory fsdir = FSDirectory.open(item);
                boolean indexExists = DirectoryReader.indexExists(fsdir);
                fsdir.close();
                if (indexExists) {
                    LOG.info("Maintenance, index: " + item);
                    String dirName = item.getName();
                    File destDir = new File(defaultIDir, dirName);
                    // Failure to move the index directory aborts at once, before any storage file
                    // is moved.
                    if (!item.renameTo(destDir)) {
                        throw new IOException("Unable to move dir: " + item + " to " + destDir);
                    }
                    // Storage moves continue past failures so every unmovable file is logged, and
                    // then a single IOException reports them all.
                    boolean err = false;
                    // Matches names made by FileStorage.create; for a directory "web" this moves
                    // web-1.ld, web-1.ld.gz and web-1.ld.pos.
                    String prefix = dirName + "-";
                    for (File item2 : storageDir.listFiles()) {
                        if (item2.isFile() && item2.getName().startsWith(prefix)) {
                            File destFile = new File(defaultSDir, item2.getName());
                            if (!item2.renameTo(destFile)) {
                                err = true;
                                LOG.error("Unable to move file: " + item2 + " to " + destFile);
                            }
                        }
                    }
                    if (err) {
                        throw new IOException("There was some unmovable raw files (see log for details), please correct them before next start!");
                    }
                }
            }
        }
    }
    
    private ISDirMaintainer() {
    }
    
}
