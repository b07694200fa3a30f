/*
 * Counts index terms per field and in total across every reader the accessor enumerates. A field's
 * counts from different readers are summed, so a term present in several readers is counted once
 * per reader. The result holds the total and one entry for each field with a nonzero count.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.ws.result.IndexFieldStatResult;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;

public class IndexFieldStatTask implements Task {
    
    private static final Logger LOG = Logger.getLogger(IndexFieldStatTask.class);
    
    private final IndexFieldStatResult result = new IndexFieldStatResult();
    
    @Override
    public void run(TaskEnv.Accessor acc) {
        try {
            // Running total of every per-field size added below, equal to the sum of the stored
            // per-field values.
            long termCount = 0;
            Map<String, Long> ts = new HashMap<String, Long>();
            Enumeration<LIndexDir.IndexRes> indexes = acc.elementsDesc();
            while (indexes.hasMoreElements()) {
                LIndexDir.IndexRes res = indexes.nextElement();
                // getFields returns null for a reader with no fields, which is then skipped.
                Fields fields = MultiFields.getFields(res.reader());
                if (fields != null) {
                    for (String field : fields) {
                        Terms terms = fields.terms(field);
                        if (terms != null) {
                            // Terms.size() is -1 when the count is unknown (several segments);
                            // the terms are then counted one by one. Empty fields are skipped.
                            long size = terms.size();
                            if (size == -1) {
                                size = 0;
                                // Passing null asks for a fresh enum rather than reusing one.
                                TermsEnum termsEnum = terms.iterator(null);
                                while (termsEnum.next() != null) {
                                    size++;
                                }
                            }
                            if (size > 0) {
                                termCount += size;
                                // Field counts accumulate across readers; "host" with 40 terms in
                                // one reader and 15 in another ends at 55, and termCount grows by
                                // the same 55.
                                Long storedCount = ts.get(field);
                                if (storedCount == null) {
                                    ts.put(field, size);
                                } else {
                                    ts.put(field, size + storedCount);
                                }
                            }
                        }
                    }
                }
            }
            result.setNumberOfTerms(termCount);
            // Entries are added in HashMap iteration order.
            for (String field : ts.keySet()) {
                result.getFieldStatList().add(field, ts.get(field));
            }
        } catch (IOException e) {
            // An IOException ends the task with whatever has been gathered so far, and the total
            // and summed entries are not set; status -1 marks it.
            LOG.debug(e);
            result.setStatus(-1);
        }
    }
    
    public IndexFieldStatResult getResult() {
        return result;
    }
    
}
