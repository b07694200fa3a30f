package com.zalrevan.engine.ais;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;

/**
 * An {@link Analyzer} that tokenizes text with {@link Custom1CharTokenizer}.
 *
 * @see Custom1CharTokenizer
 */
public class Custom1Analyzer
        extends
            Analyzer
{

    /**
     * Each field gets its own Custom1CharTokenizer over the reader; no filters follow, so case is
     * kept.
     */
    @Override
    protected TokenStreamComponents
            createComponents(final String fieldName, final Reader reader)
    {
        return
                new TokenStreamComponents (
                        new Custom1CharTokenizer(reader));
    }
}
