/*
 * File helpers: existence, reading and writing whole files as UTF-8 text or bytes, copy, rename,
 * delete (folders with their contents), permission bits, and the privacy mark file that records
 * the user's consent outside the app's preferences.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FILE {
	public static boolean isExist(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static void close(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			LOG.e(e);
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean delete(String path) {
		return path != null && deleteFileSafe(new File(path));
	}

	/** Deletes a folder with everything in it. */
	public static boolean deleteDirectory(File dir) {
		return dir != null && dir.isDirectory() && deleteFileSafe(dir);
	}

	/** The folder an archive unpacks into: its path without the extension ("/a/b.zip" gives "/a/b"). */
	public static String zip2FileFullPath(String zipPath) {
		int dot = zipPath.lastIndexOf('.');
		return dot > zipPath.lastIndexOf('/') ? zipPath.substring(0, dot) : zipPath;
	}

	public static boolean isDirExist(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean deleteFileSafe(String path) {
		return path != null && deleteFileSafe(new File(path));
	}

	/** Deletes the downloaded chapter files ("bookId_chapId.chp") of the online book bookId. */
	public static void clearChapCache(long bookId) {
		File[] files = new File(com.torbedor.iReader.app.PATH.getChapDir()).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(bookId + "_") && f.getName().endsWith(".chp")) {
				f.delete();
			}
		}
	}

	public static boolean deleteFileSafe(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				deleteFileSafe(child);
			}
		}
		return file.delete();
	}

	public static boolean rename(String from, String to) {
		if (!isExist(from) || to == null) {
			return false;
		}
		File dst = new File(to);
		File parent = dst.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		if (dst.exists()) {
			dst.delete();
		}
		return new File(from).renameTo(dst);
	}

	/** Sets the permission bits given in octal ("644", "777"); false when they can't be set. */
	public static boolean chmod(String mode, String path) {
		if (!isExist(path)) {
			return false;
		}
		try {
			int bits = Integer.parseInt(mode, 8);
			File f = new File(path);
			boolean ok = f.setReadable((bits & 0004) != 0, false) && f.setReadable((bits & 0400) != 0, true);
			ok &= f.setWritable((bits & 0002) != 0, false) && f.setWritable((bits & 0200) != 0, true);
			ok &= f.setExecutable((bits & 0001) != 0, false) && f.setExecutable((bits & 0100) != 0, true);
			return ok;
		} catch (NumberFormatException e) {
			LOG.e(e);
			return false;
		}
	}

	/** The file's size in bytes, 0 when there is no such file. */
	public static long getFileSizeForLong(String path) {
		return path == null ? 0 : new File(path).length();
	}

	public static long getSize(String path) {
		return getFileSizeForLong(path);
	}

	/** "book.txt" gives "txt"; "" without an extension. */
	public static String getExt(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	public static boolean isApk(String path) {
		return path != null && path.toLowerCase().endsWith(".apk");
	}

	/** Reads len bytes of path from offset into buffer at at; false when the file holds fewer. */
	public static boolean readData(String path, int offset, int len, byte[] buffer, int at) {
		java.io.RandomAccessFile in = null;
		try {
			in = new java.io.RandomAccessFile(path, "r");
			in.seek(offset);
			in.readFully(buffer, at, len);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(in);
		}
	}

	/** "/a/b/book.txt" gives "book.txt". */
	public static String getName(String path) {
		return path == null ? "" : new File(path).getName();
	}

	/** "/a/b/book.txt" gives "book". */
	public static String getNameNoPostfix(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Copies the stream to path (the stream is closed); the byte count, or -1 on failure. */
	public static long copy(InputStream in, String path) {
		FileOutputStream out = null;
		try {
			File dst = new File(path);
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
			}
			return total;
		} catch (Exception e) {
			LOG.e(e);
			return -1;
		} finally {
			close(in);
			close(out);
		}
	}

	public static byte[] readBytes(String path) {
		if (!isExist(path)) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			LOG.e(e);
			return null;
		} finally {
			close(in);
		}
	}

	/** The whole file as UTF-8 text, or null when it can't be read. */
	public static String read(String path) {
		byte[] data = readBytes(path);
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static String readPathContent(String path) {
		return read(path);
	}

	/** Makes the folder at path (and its parents). */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** The highest version among the numbered folders in dir, or -1. */
	public static int getMaxVersion(String dir) {
		int max = -1;
		String[] names = new File(dir).list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].matches("\\d{1,9}") && new File(dir, names[i]).isDirectory()) {
				max = Math.max(max, Integer.parseInt(names[i]));
			}
		}
		return max;
	}

	/** The folder of the highest version in dir (with a trailing /), or null. */
	public static String getMaxVersionDir(String dir) {
		int max = getMaxVersion(dir);
		return max < 0 ? null : new File(dir, String.valueOf(max)).getAbsolutePath() + "/";
	}

	/** The numbered folders in dir below its highest version (with a trailing /). */
	public static java.util.List<String> getVersionDirBelowMax(String dir) {
		java.util.List<String> dirs = new java.util.ArrayList<>();
		int max = getMaxVersion(dir);
		String[] names = new File(dir).list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].matches("\\d{1,9}") && Integer.parseInt(names[i]) < max && new File(dir, names[i]).isDirectory()) {
				dirs.add(new File(dir, names[i]).getAbsolutePath() + "/");
			}
		}
		return dirs;
	}

	/** The time the file at path was last changed, 0 when it is not there. */
	public static long getLastModified(String path) {
		return new File(path).lastModified();
	}

	/** Makes an empty file at path (with its folder); true when it is there. */
	public static boolean createEmptyFile(String path) {
		createDirWithFile(path);
		try {
			return new File(path).createNewFile() || new File(path).isFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Makes the folder that the file at path goes in. */
	public static boolean createDirWithFile(String path) {
		File parent = path == null ? null : new File(path).getParentFile();
		return parent != null && (parent.isDirectory() || parent.mkdirs());
	}

	/** Writes the stream (closed after) as the file path; false without a stream or on failure. */
	public static boolean writeFile(InputStream in, String path) {
		return in != null && copy(in, path) >= 0;
	}

	public static boolean writeFile(byte[] data, String path) {
		if (data == null || path == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			out = new FileOutputStream(f);
			out.write(data);
			return true;
		} catch (IOException e) {
			LOG.e(e);
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean writePathContent(String path, String content) {
		try {
			return content != null && writeFile(content.getBytes("UTF-8"), path);
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean hasPrivacyMarkFile(String dir, String name) {
		return dir != null && new File(dir, name).exists();
	}

	public static boolean savePrivacyMarkFile(String dir, String name) {
		if (dir == null) {
			return false;
		}
		return writePathContent(new File(dir, name).getPath(), String.valueOf(System.currentTimeMillis()));
	}

	/** Empties the folder at path: it is deleted with its contents and made again, empty. */
	public static boolean delAndCreateNew(String path) {
		delete(path);
		return path != null && new File(path).mkdirs();
	}
}
