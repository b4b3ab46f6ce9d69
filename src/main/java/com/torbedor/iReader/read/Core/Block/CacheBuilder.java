/*
 * Builds the chapter cache of an EBK2 book: its gzip data holds UTF-16LE text, cut here into blocks
 * of whole lines of one chapter named after the file, written as StreamParser_EBK2 reads them.
 */
package com.torbedor.iReader.read.Core.Block;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class CacheBuilder
{
	/** A block ends at the first line end after this many bytes. */
	private static final int BLOCK_BYTES = 4096;
	private final String mBookPath;
	private final String mCachePath;

	public CacheBuilder(String bookPath, String cachePath)
	{
		mBookPath = bookPath;
		mCachePath = cachePath;
	}

	public void streamParse() throws IOException
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try (InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(mBookPath))))
		{
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				text.write(buf, 0, n);
		}
		byte[] data = text.toByteArray();
		String name = new File(mBookPath).getName();
		byte[] title = name.substring(0, name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length()).getBytes("UTF-16LE");
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		DataOutputStream bo = new DataOutputStream(blocks);
		int from = 0;
		for (int i = 0; i + 1 < data.length; i += 2)
		{
			boolean lineEnd = data[i] == '\n' && data[i + 1] == 0;
			if (lineEnd && i + 2 - from >= BLOCK_BYTES || i + 2 >= data.length - 1)
			{
				bo.write(0);
				bo.writeBoolean(false);
				bo.writeLong(from);
				bo.writeInt(i + 2 - from);
				from = i + 2;
			}
		}
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mCachePath + ".cache"))))
		{
			out.writeInt(1);
			out.write(9);
			out.writeInt(0);
			out.writeLong(0);
			out.writeInt(data.length);
			out.writeInt(title.length);
			out.write(title);
			out.writeByte(0);
			out.writeInt(blocks.size());
			out.writeInt(data.length);
			blocks.writeTo(out);
		}
	}
}
