/*
 * Streams each entry of a zip archive into a destination folder, creating folders as needed and
 * overwriting any file with the same path.
 */
package com.galtebex.asxi.airshowlib.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file (a non-store expansion file) into a folder, keeping the entries' paths.
 */
public class UnzipUtility {

	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		new File(destDirectory).mkdirs();
		// The trailing separator stops a sibling folder from passing the prefix test, for example
		// dest2 against dest.
		String destCanonical = new File(destDirectory).getCanonicalPath() + File.separator;
		byte[] buffer = new byte[65536];
		try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath))) {
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				File file = new File(destDirectory, entry.getName());
				// An entry whose resolved path falls outside the destination, such as one
				// containing ../, is skipped rather than written.
				if (!file.getCanonicalPath().startsWith(destCanonical)) {
					Log.w("UnzipUtility", "Skipping zip entry outside destination: %s", entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// A zip need not list a file's folders as entries before the file, so its
					// parent folders are created here.
					file.getParentFile().mkdirs();
					try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
						int count;
						// read returns -1 at the end of the current entry, not the end of the
						// archive.
						while ((count = zipIn.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					}
				}
				zipIn.closeEntry();
			}
		}
	}
}
