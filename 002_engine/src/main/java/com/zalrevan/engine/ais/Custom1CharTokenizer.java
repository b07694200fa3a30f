/*
 * Tokenizes text by treating the listed characters as separators and every other code point as
 * part of a token. Carriage return and newline are not listed, so they stay inside tokens.
 * Consecutive separators produce no empty tokens, because CharTokenizer only emits runs of token
 * characters.
 */
package com.zalrevan.engine.ais;

import java.io.Reader;

import org.apache.lucene.analysis.util.CharTokenizer;

/**
 * A tokenizer that divides text at whitespace, quotes, brackets
 * and common separator characters.
 */
public class Custom1CharTokenizer
        extends
            CharTokenizer
{

    public Custom1CharTokenizer(Reader input)
    {
        super(input);
    }

    @Override
    protected boolean
            isTokenChar(int chr)
    {
        switch(chr)
        {
            case ' ':
            case '\t':
            case '\'':
            case '"':
            case ',':
            case ';':
            case '|':
            case '/':
            case ':':
            case '[':
            case ']':
            case '=':
            case '(':
            case ')':
            case '>':
            case '<':
                return false;
            default:
                return true;
        }
    }
}
