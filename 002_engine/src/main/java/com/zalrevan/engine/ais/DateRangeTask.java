/*
 * Finds the earliest and latest log date across every index given by the accessor. It reads all
 * terms of the __logdatetime field, keeps the smallest and largest term text seen by string
 * comparison, then decodes each with Lucene's prefix coding into a long. The long's decimal digits
 * are parsed as yyyyMMddHHmmss in GMT to set the date and millisecond bounds of the result. Either
 * bound stays unset when no terms exist or its digits fail to parse, and getResult should be read
 * after run.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.ws.result.DateRangeResult;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * Date range task travels over the indexes
 *  and captures time boundaries.
 */
public class DateRangeTask
        implements
            Task
{

    private static final Logger LOG =
            Logger.getLogger(DateRangeTask.class);

    /**
     * Filled by run and returned as the same instance by getResult; its status is set here only on
     * an IOException.
     */
    private final DateRangeResult result =
            new DateRangeResult();

    /**
     * Simple constructor.
     */
    public DateRangeTask()
    {
    }

    @Override
    public void run(TaskEnv.Accessor acc)
    {
        try
        {
            // Null until the first term is seen, which the comparisons below treat as "take this
            // term".
            String min =
                    null;
            String max =
                    null;
            // Order does not change the outcome, since min and max are taken over all terms of all
            // indexes together.
            Enumeration<LIndexDir.IndexRes> indexes =
                    acc.elementsDesc();
            while(indexes.hasMoreElements())
            {
                LIndexDir.IndexRes res =
                        indexes.nextElement();
                // Null when no segment of this index has the field, and that index is then
                // skipped.
                Terms terms =
                        MultiFields.getTerms(res.reader(), "__logdatetime");
                if(terms != null)
                {
                    TermsEnum termsEnum =
                            terms.iterator(null);
                    BytesRef textBr;
                    while((textBr = termsEnum.next()) != null)
                    {
                        String text =
                                textBr.utf8ToString();
                        // Two independent tests, so the first term seen sets both min and max.
                        if(min == null || min.compareTo(text) > 0)
                        {
                            min = text;
                        }
                        if(max == null || max.compareTo(text) < 0)
                        {
                            max = text;
                        }
                    }
                }
            }
            // Built only after the scan; the GMT zone makes the digits read as UTC time.
            SimpleDateFormat sdf =
                    new SimpleDateFormat(
                            "yyyyMMddHHmmss",
                            StaticCfg.US);
            sdf.setTimeZone(StaticCfg.GMT);
            if(min != null)
            {
                try
                {
                    long minLong =
                            org.apache.lucene.util.NumericUtils.prefixCodedToLong(
                                    new BytesRef(min));
                    // The long's decimal text must be exactly the pattern's digits, for example
                    // fourteen digits yyyyMMddHHmmss.
                    String minString =
                            Long.toString(minLong);
                    Date lower =
                            sdf.parse(minString);
                    result.setLower(lower);
                    result.setLowerTime(lower.getTime());
                }
                catch(ParseException e)
                {
                    // A parse failure leaves the lower bound unset without touching status.
                    LOG.debug(e);
                }
            }
            if(max != null)
            {
                try
                {
                    long maxLong =
                            org.apache.lucene.util.NumericUtils.prefixCodedToLong(
                                    new BytesRef(max));
                    String maxString =
                            Long.toString(maxLong);
                    Date upper =
                            sdf.parse(maxString);
                    result.setUpper(upper);
                    result.setUpperTime(upper.getTime());
                }
                catch(ParseException e)
                {
                    // Same as the lower bound: only the upper bound stays unset.
                    LOG.debug(e);
                }
            }
        }
        catch(IOException e)
        {
            // An index read error leaves the result empty or partial; status -1 marks it.
            LOG.debug(e);
            result.setStatus(-1);
        }
    }

    public DateRangeResult
            getResult()
    {
        return result;
    }

}
