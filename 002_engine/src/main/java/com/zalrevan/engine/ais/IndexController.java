/*
 * Owns the three fixed indexes default, _audit and _internal, plus a set of named user indexes,
 * each an LIndex over a subdirectory of the root. User index names are stored one per line in the
 * _userindexes file, read at construction and rewritten whole after each create or delete.
 * getIndex resolves a name against the fixed indexes first and then the user map. attachAll
 * registers every index directory of every index with a TaskEnvManager as a reader.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.util.TimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class IndexController {
    
    private static final Logger LOG = Logger.getLogger(IndexController.class);
    
    public static final String DEFAULT_DIRNAME = "default";
    
    public static final String AUDIT_DIRNAME = "_audit";
    
    public static final String INTERNAL_DIRNAME = "_internal";
    
    public static final String USERINDEXES_FILENAME = "_userindexes";
    
    /**
     * A letter or digit followed by at least one word character, so names have two or more
     * characters drawn from letters, digits and underscores; "ab" and "web_logs" match, while "a",
     * "_x" and "my-index" do not.
     */
    public static final String INDEXNAME_REGEXP = "[a-zA-Z0-9]\\w+";
    
    private final LIndex defaultIndex;
    
    private final LIndex auditIndex;
    
    private final LIndex internalIndex;
    
    /**
     * Key iteration order of this HashMap decides both the order of lines written to the file and
     * the order of attachment.
     */
    private final Map<String, LIndex> userIndexes = new HashMap<String, LIndex>();
    
    private final File rootIndexDir;
    
    public IndexController(File rootIndexDir) throws IOException {
        this.rootIndexDir = rootIndexDir;
        long startTime = System.nanoTime();
        this.defaultIndex = new LIndex(new File(rootIndexDir, DEFAULT_DIRNAME));
        this.auditIndex = new LIndex(new File(rootIndexDir, AUDIT_DIRNAME));
        this.internalIndex = new LIndex(new File(rootIndexDir, INTERNAL_DIRNAME));
        initUserIndexes();
        LOG.debug("Inited in " + TimeUtils.nanoDiffInMs(startTime, System.nanoTime()) + " ms.");
    }
    
    /**
     * A missing file means no user indexes and is logged only at trace. Blank or invalid lines are
     * skipped. An index that fails to load is logged and left out of the map, so the next rewrite
     * of the file drops its name.
     */
    private void initUserIndexes() {
        File ugFile = new File(rootIndexDir, USERINDEXES_FILENAME);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(ugFile));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if ("".equals(line) || !line.matches(INDEXNAME_REGEXP)) {
                        continue;
                    }
                    try {
                        LIndex index = new LIndex(new File(rootIndexDir, line));
                        userIndexes.put(line, index);
                    } catch (IOException e) {
                        LOG.error("unable to laod index: " + line, e);
                    }
                }
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            
        } catch (FileNotFoundException e) {
            // ok
            LOG.trace(null, e);
        } catch (IOException e1) {
            LOG.error(null, e1);
        }
    }
    
    /**
     * Rewrites the whole file from the current map keys; on error the map keeps its change even
     * though the file does not.
     */
    private void writeUserIndexesFile() {
        File ugFile = new File(rootIndexDir, USERINDEXES_FILENAME);
        try {
            // Opening the file is the only step here that can throw; PrintWriter does not throw on
            // println.
            PrintWriter writer = new PrintWriter(ugFile);
            for (String ugn : userIndexes.keySet()) {
                writer.println(ugn);
            }
            writer.close();
        } catch (IOException e) {
            LOG.error(null, e);
        }
    }
    
    public LIndex getDefault() {
        return defaultIndex;
    }
    
    public LIndex getAudit() {
        return auditIndex;
    }
    
    public LIndex getInternal() {
        return internalIndex;
    }
    
    /**
     * Returns false for null, invalid, "default" or already existing names; _audit and _internal
     * start with an underscore and fail the pattern, so only "default" needs its own check.
     */
    public boolean createIndex(String indexName) {
        if (indexName == null) {
            return false;
        }
        if (!indexName.matches(INDEXNAME_REGEXP)) {
            return false;
        }
        if (DEFAULT_DIRNAME.equals(indexName)) {
            return false;
        }
        if (userIndexes.containsKey(indexName)) {
            return false;
        }
        try {
            LIndex index = new LIndex(new File(rootIndexDir, indexName));
            userIndexes.put(indexName, index);
            writeUserIndexesFile();
            return true;
        } catch (IOException e) {
            LOG.error("unable to create index: " + indexName);
        }
        return false;
    }
    
    public boolean deleteIndex(String indexName) {
        LIndex index = userIndexes.get(indexName);
        if (index == null) {
            return false;
        }
        // Only a user index whose getIndexDirs is empty can be deleted; the fixed indexes are
        // never in this map.
        if (index.getIndexDirs().size() != 0) {
            return false;
        }
        userIndexes.remove(indexName);
        // The result of delete is not checked, so the map and file are updated even if the
        // directory remains.
        new File(rootIndexDir, indexName).delete();
        writeUserIndexesFile();
        return true;
    }
    
    /**
     * Fixed names are checked first, so a user entry can never shadow them; an unknown name
     * returns null.
     */
    public LIndex getIndex(String name) {
        if (DEFAULT_DIRNAME.equals(name)) {
            return defaultIndex;
        } else if (AUDIT_DIRNAME.equals(name)) {
            return auditIndex;
        } else if (INTERNAL_DIRNAME.equals(name)) {
            return internalIndex;
        } else {
            return userIndexes.get(name);
        }
    }
    
    /**
     * Returns the map's live values view, which reflects later creates and deletes.
     */
    public Collection<LIndex> getUserIndexes() {
        return userIndexes.values();
    }
    
    /**
     * Attachment order is audit, internal, default, then user indexes in map order.
     */
    public void attachAll(TaskEnvManager tem) {
        long startTime = System.nanoTime();
        for (LIndexDir id : auditIndex.getIndexDirs()) {
            tem.attachAsReader(id);
        }
        for (LIndexDir id : internalIndex.getIndexDirs()) {
            tem.attachAsReader(id);
        }
        for (LIndexDir id : defaultIndex.getIndexDirs()) {
            tem.attachAsReader(id);
        }
        for (LIndex index : userIndexes.values()) {
            for (LIndexDir id : index.getIndexDirs()) {
                tem.attachAsReader(id);
            }
        }
        LOG.debug("All index attached in " + TimeUtils.nanoDiffInMs(startTime, System.nanoTime()) + " ms.");
    }
    
}
