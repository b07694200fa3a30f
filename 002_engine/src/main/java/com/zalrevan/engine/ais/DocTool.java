/*
 * Command-line tool that prints every stored field of one document, picked by internal doc number,
 * from a Lucene index directory. It checks the argument count, that the path is a directory and
 * holds an index, and that the number parses, printing usage or a message and returning on any
 * failure. The __offset and __length fields are decoded from prefix-coded text into a long and an
 * int. The __timestamp and _loadtimestamp fields get their GMT form appended when they parse as
 * milliseconds.
 */
package com.zalrevan.engine.ais;

import com.zalrevan.engine.util.DF;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;

public class DocTool
{
    private static final PrintStream SYSOUT =System.out;

    public static void main(String[] args) throws IOException
    {
        // Exactly two arguments: index directory, then doc number.
        if(args.length != 2)
        {
            printUsage();
            return;
        }
        File srcDir = new File(args[0]);
        if(srcDir == null || !srcDir.isDirectory())
        {
            SYSOUT.println("Wrong index dir: " + args[0]);
            printUsage();
            return;
        }
        org.apache.lucene.store.Directory fsDir =
                org.apache.lucene.store.FSDirectory.open(srcDir);
        if(!DirectoryReader.indexExists(fsDir))
        {
            SYSOUT.println("Not a lucene index dir: " + args[0]);
            printUsage();
            return;
        }

        int docNum;
        try
        {
            // A bad number prints only the message, without usage.
            docNum = Integer.parseInt(args[1]);
        }
        catch(NumberFormatException e)
        {
            SYSOUT.println("Wrong doc num: " + args[1]);
            return;
        }

        IndexReader ir =
                DirectoryReader.open(fsDir, -1);
        Document doc = ir.document(docNum);
        if(doc == null)
        {
            SYSOUT.println("Missed.");
            return;
        }
        for(IndexableField field : doc.getFields())
        {
            String fieldName = field.name();
            String fieldValue;
            if("__offset".equals(fieldName))
            {
                // Stored as prefix-coded text, so it must be decoded as a long to print the
                // numeric offset.
                long offset = org.apache.lucene.util.NumericUtils
                        .prefixCodedToLong(new org.apache.lucene.util.BytesRef(field.stringValue()));
                fieldValue = String.valueOf(offset);
            }
            else if("__length".equals(fieldName))
            {
                // Decoded as an int, not a long, matching how the length field is read elsewhere
                // in these tools.
                int length = org.apache.lucene.util.NumericUtils
                        .prefixCodedToInt(new org.apache.lucene.util.BytesRef(field.stringValue()));
                fieldValue = String.valueOf(length);
            }
            else if("__timestamp".equals(fieldName) || "_loadtimestamp".equals(fieldName))
            {
                fieldValue = field.stringValue();
                if(fieldValue != null)
                {
                    try
                    {
                        // A value such as 1000 prints as 1000 followed by its DF.gmttz form in
                        // parentheses; a non-numeric value is printed as it stands.
                        long timeInMillis = Long.parseLong(fieldValue);
                        fieldValue = fieldValue + " (" + DF.gmttz(timeInMillis) + ')';
                    }
                    catch(NumberFormatException e)
                    {
                    }
                }
            }
            else
            {
                fieldValue = field.stringValue();
            }
            SYSOUT.println(fieldName + ": " + fieldValue);
        }
        // Reached only when the doc is found; the early returns above leave the reader open until
        // the JVM exits.
        ir.close();
    }

    private static void printUsage()
    {
        SYSOUT.println ("Usage:");
        SYSOUT.println ("1. param: index dir");
        SYSOUT.println ("2. param: doc num");
    }

}
