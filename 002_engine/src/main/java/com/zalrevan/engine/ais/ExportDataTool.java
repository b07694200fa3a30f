/*
 * Command-line tool that exports the location of every live document in a Lucene index to a text
 * file. For each document it writes one line: the raw directory joined with the __file field, then
 * the decoded __offset and __length, separated by commas. The output file lives in the target
 * directory and takes the index directory's name, so exporting index dir idx1 writes target/idx1
 * with lines like raw/a.log,1024,300. Deleted documents are skipped and progress start and finish
 * times are printed to standard output.
 */
package com.zalrevan.engine.ais;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;

public class ExportDataTool
{
    private static final PrintStream SYSOUT =System.out;

    public static void main(String[] args) throws IOException
    {
        // Exactly three arguments: index directory, raw directory, target directory.
        if(args.length != 3)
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
        if(!org.apache.lucene.index.DirectoryReader.indexExists(fsDir))
        {
            SYSOUT.println("Not a lucene index dir: " + args[0]);
            printUsage();
            return;
        }
        // Only checked to be a directory; the __file names are joined to it without checking that
        // the files exist.
        File rawDir = new File(args[1]);
        if(rawDir == null || !rawDir.isDirectory())
        {
            SYSOUT.println("Wrong raw dir: " + args[1]);
            printUsage();
            return;
        }
        // The target directory must already exist; it is not created.
        File targetDir = new File(args[2]);
        if(!targetDir.exists() || !targetDir.isDirectory())
        {
            SYSOUT.println("Wrong target dir: " + args[2]);
            printUsage();
            return;
        }
        IndexReader ir =
                org.apache.lucene.index.DirectoryReader.open(fsDir, -1);
        SYSOUT.println("Number of documents in index: " + ir.numDocs());
        File targetFile = new File(targetDir, srcDir.getName());
        // PrintWriter on a File truncates an existing file of the same name, so rerunning for the
        // same index overwrites the earlier export.
        PrintWriter pw = new PrintWriter(targetFile);
        SYSOUT.println(now() + " Starting...");
        // Reads doc ids 0 to maxDoc()-1 and skips the deleted ones.
        org.apache.lucene.util.Bits liveDocs = org.apache.lucene.index.MultiFields.getLiveDocs(ir);
        for(int i = 0; i < ir.maxDoc(); i++)
        {
            // getLiveDocs returns null for an index without deletions, in which case every id up
            // to maxDoc is exported.
            if(liveDocs != null && !liveDocs.get(i))
            {
                continue;
            }
            Document doc = ir.document(i);
            String fileName = doc.get ("__file");
            // Offset is decoded as a long and length as an int from their prefix-coded stored
            // text.
            long offset = org.apache.lucene.util.NumericUtils.prefixCodedToLong(
                    new org.apache.lucene.util.BytesRef(doc.get ("__offset")));
            int length = org.apache.lucene.util.NumericUtils.prefixCodedToInt(
                    new org.apache.lucene.util.BytesRef(doc.get ("__length")));
            pw.println(
                    new File(rawDir, fileName).getPath() + ',' + offset+ ',' +length);
            // Flushes at doc ids 0, 1000, 2000 and so on; a deleted doc at such an id skips the
            // flush for that thousand.
            if(i % 1000 == 0)
            {
                pw.flush();
            }
        }
        SYSOUT.println(now() + " ...finished!");
        pw.close();
        ir.close();
    }

    private static void printUsage()
    {
        SYSOUT.println ("Usage:");
        SYSOUT.println ("1. param: index dir");
        SYSOUT.println ("2. param: raw dir");
        SYSOUT.println ("3. param: target dir");
    }

    /**
     * Uses the default time zone and is shared by the static now method, which main calls from a
     * single thread.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static String now()
    {
        return sdf.format(new Date());
    }

}
