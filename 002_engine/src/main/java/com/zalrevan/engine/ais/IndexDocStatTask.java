/*
 * Gathers document and field statistics over every index reader the accessor enumerates: it sums
 * each reader's document count and collects the distinct field names from each reader's merged
 * field infos. The result holds the total document count, the number of distinct fields and their
 * names.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.ws.result.IndexDocStatResult;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;

public class IndexDocStatTask implements Task {
    
    private final IndexDocStatResult result = new IndexDocStatResult();
    
    @Override
    public void run(TaskEnv.Accessor acc) {
        long numDocs = 0;
        Set<String> fieldNames = new HashSet<String>();
        Enumeration<LIndexDir.IndexRes> indexes = acc.elementsDesc();
        while (indexes.hasMoreElements()) {
            LIndexDir.IndexRes res = indexes.nextElement();
            IndexReader reader = res.reader();
            Iterator<FieldInfo> allFields = MultiFields.getMergedFieldInfos(reader).iterator();
            while (allFields.hasNext()) {
                fieldNames.add(allFields.next().name);
            }
            // numDocs counts live documents only, leaving out deleted ones.
            numDocs += reader.numDocs();
        }
        result.setNumberOfFields(fieldNames.size());
        result.setNumberOfDocs(numDocs);
        // The name list follows HashSet iteration order, not any sorted order.
        for (String fieldName : fieldNames) {
            result.getFieldNameList().add(fieldName);
        }
    }
    
    public IndexDocStatResult getResult() {
        return result;
    }
    
}
