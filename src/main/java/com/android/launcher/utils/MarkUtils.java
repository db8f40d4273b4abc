/*
 * Appends one line to the file at path, creating the file if needed; the line is timestamped as
 * yyyy-MM-dd HH:mm:ss and ends with CRLF. IO errors are only printed, and the writer is always
 * closed.
 */
package com.android.launcher.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MarkUtils {
	public static void mark(String path, String content) {
		final String filePath = path;
		FileWriter fw = null;
		try {

			fw = new FileWriter(filePath, true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fw.write(sdf.format(new Date()) + " -- " + content + "\r\n");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

}
