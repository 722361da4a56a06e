package com.evledex.thinkmail.lib.commonutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder.
 */
public class XZip {

	/** Writes the folder's files, with their paths under it, into the zip file. */
	public static void ZipFolder(String srcFilePath, String zipFilePath) throws Exception {
		File zipFile = new File(zipFilePath);
		zipFile.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			File src = new File(srcFilePath);
			add(out, src, src.getName());
		} finally {
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File file, String name) throws IOException {
		File[] files = file.listFiles();
		if (files != null) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			for (File child : files) {
				add(out, child, name + "/" + child.getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			cn.evledex.library.util.FileUtil.copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
