/*
 * Command-line tool that decompresses one ".snappy" file with the Snappy stream reader. It writes
 * into a ".tmp" file and, once all data is written, renames that file to the source name without
 * the extension. The output goes into the optional destination directory, or else beside the
 * source.
 */
package com.zalrevan.engine.ais;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.xerial.snappy.SnappyInputStream;

public final class UnSnappy {
	private static final PrintStream SYSOUT = System.out;
	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			SYSOUT.println("usage: UnSnappy filename.snappy [destdir]");
			return;
		}

		if (!args[0].endsWith(".snappy")) {
			SYSOUT.println("wrong file extension");
			return;
		}

		File source = new File(args[0]);
		if (!source.exists() || !source.isFile()) {
			SYSOUT.println("wrong file: " + source);
			return;
		}
		// strip the ".snappy" extension
		String destFileName = source.getName().substring(0, source.getName().length() - 7);
		File dest;
		File tmpdest;
		// Example: "logs/a.txt.snappy" with no destdir is written to "logs/a.txt.tmp" and renamed
		// to "logs/a.txt".
		if (args.length == 2) {
			File destDir = new File(args[1]);
			if (!destDir.isDirectory()) {
				SYSOUT.println("wrong destdir: " + destDir);
				return;
			}
			dest = new File(destDir, destFileName);
			tmpdest = new File(destDir, destFileName + ".tmp");
		} else {
			File sourceParent = source.getParentFile();
			// A bare file name has no parent, so the output uses a path relative to the working
			// directory.
			if (sourceParent == null) {
				dest = new File(destFileName);
				tmpdest = new File(destFileName + ".tmp");
			} else {
				dest = new File(sourceParent, destFileName);
				tmpdest = new File(sourceParent, destFileName + ".tmp");
			}
		}

		SYSOUT.println("dest: " + dest);
		SYSOUT.println("(tmp: " + tmpdest + ")");
		SnappyInputStream sis = new SnappyInputStream(new FileInputStream(source));
		FileOutputStream fos = new FileOutputStream(tmpdest);
		byte[] buffer = new byte[32768];
		int bytes;
		// read returns -1 at end of stream, which ends the loop.
		while ((bytes = sis.read(buffer)) > 0) {
			fos.write(buffer, 0, bytes);
		}
		fos.flush();
		fos.close();
		sis.close();
		// If the rename fails, the decompressed data stays in the .tmp file.
		if (!tmpdest.renameTo(dest)) {
			SYSOUT.println("unable to rename file " + tmpdest + " to " + dest);
		}
		
	}

	private UnSnappy() {}
}
