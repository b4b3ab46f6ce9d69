package com.torbedor.iReader.read.Core.Block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.local.ui.ActivityLocalBook;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Deflater;

/** UMD books as local import meets them: the cover comes out, the chapter map goes to the cache, bad files are refused. */
@RunWith(RobolectricTestRunner.class)
public class BookStreamUmdTest {

	private final ByteArrayOutputStream umd = new ByteArrayOutputStream();

	private BookStreamUmdTest head() {
		umd.write(new byte[]{(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE}, 0, 4);
		return tag(1, new byte[]{1, 0, 0});
	}

	/** A '#' record: tag, flag, total length, payload. */
	private BookStreamUmdTest tag(int tag, byte[] payload) {
		umd.write(0x23);
		umd.write(tag);
		umd.write(tag >> 8);
		umd.write(0);
		umd.write(payload.length + 5);
		umd.write(payload, 0, payload.length);
		return this;
	}

	/** A '$' record: check id, total length, payload. */
	private BookStreamUmdTest data(int check, byte[] payload) {
		umd.write(0x24);
		umd.write(le(check), 0, 4);
		umd.write(le(payload.length + 9), 0, 4);
		umd.write(payload, 0, payload.length);
		return this;
	}

	private static byte[] le(int v) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}

	private String save(String name) throws IOException {
		File f = new File(PATH.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			umd.writeTo(out);
		}
		return f.getPath();
	}

	/** A UMD book added from the import screen goes on the shelf with its own cover as the thumbnail. */
	@Test
	public void anImportedBookGetsItsCoverOnTheShelf() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap cover = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		cover.eraseColor(Color.RED);
		cover.compress(Bitmap.CompressFormat.PNG, 100, png);
		File dir = new File(PATH.getCacheDir(), "umd-import");
		dir.mkdirs();
		String path = head().tag(130, new byte[]{1, 9, 9, 9, 9}).data(99, png.toByteArray()).save("umd-import/cover.umd");
		StartExample.startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityLocalBook screen = Robolectric.buildActivity(ActivityLocalBook.class, new Intent().putExtra("openPath", dir.getPath())).setup().get();
		ListView list = screen.findViewById(R.id.file_browser_list_id);
		for (int i = 0; i < 1000 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		screen.findViewById(R.id.file_selected_all_btn).performClick();
		screen.findViewById(R.id.file_add2shelf_btn).performClick();
		for (int i = 0; i < 1000 && DBAdapter.getInstance().queryBook(path) == null; i++) {
			Thread.sleep(20);
		}
		Bitmap thumb = BitmapFactory.decodeFile(DBAdapter.getInstance().queryBook(path).mCoverPath);
		assertEquals(Color.RED, thumb.getPixel(5, 5));
	}

	@Test
	public void chaptersAreMappedOntoTheCompressedBlocks() throws Exception {
		byte[] text = "第一章 开始".getBytes("UTF-16LE");
		Deflater deflater = new Deflater();
		deflater.setInput(text);
		deflater.finish();
		byte[] packed = new byte[256];
		int packedLen = deflater.deflate(packed);
		byte[] block = new byte[packedLen];
		System.arraycopy(packed, 0, block, 0, packedLen);
		byte[] title = "第一章".getBytes("UTF-16LE");
		byte[] titles = new byte[title.length + 1];
		titles[0] = (byte) title.length;
		System.arraycopy(title, 0, titles, 1, title.length);

		head().tag(11, le(text.length)).tag(131, le(7)).data(7, le(0)).tag(132, le(8)).data(8, titles);
		int blockStart = umd.size() + 9;
		String path = data(20, block).save("chapters.umd");
		String cache = new File(PATH.getCacheDir(), "chapters").getPath();
		BookStream_UMD stream = new BookStream_UMD(path, cache);
		stream.streamParse();

		assertEquals(1, stream.mUmdType);
		DataInputStream in = new DataInputStream(new FileInputStream(cache + ".cache"));
		assertEquals(1, in.readInt());
		assertEquals(9, in.read());
		assertEquals(0, in.readInt());
		assertEquals((long) blockStart << 32, in.readLong());
		in.readInt();
		byte[] name = new byte[in.readInt()];
		in.readFully(name);
		assertEquals("第一章", new String(name, "UTF-16LE"));
		assertEquals(0, in.read());
		assertEquals(14, in.readInt());
		assertEquals(text.length, in.readInt());
		assertEquals(0, in.read());
		assertEquals(true, in.readBoolean());
		assertEquals((long) blockStart << 32, in.readLong());
		assertEquals(text.length, in.readInt());
		assertEquals(-1, in.read());
		in.close();
	}

	/** The chapter map read back from the cache points each chapter at its own first text block record. */
	@Test
	public void eachChapterOfTheCacheStartsAtItsTextBlockRecord() throws Exception {
		byte[] titles = new byte[8];
		titles[0] = 4;
		System.arraycopy("一章".getBytes("UTF-16LE"), 0, titles, 1, 4);
		titles[5] = 2;
		System.arraycopy("二".getBytes("UTF-16LE"), 0, titles, 6, 2);
		byte[] offsets = new byte[8];
		System.arraycopy(le(20), 0, offsets, 4, 4);
		head().tag(11, le(50)).tag(131, le(7)).data(7, offsets).tag(132, le(8)).data(8, titles);
		int blockStart = umd.size() + 9;
		String path = data(20, new byte[]{1, 2, 3}).save("two-chapters.umd");
		String cache = new File(PATH.getCacheDir(), "two-chapters").getPath();
		new BookStream_UMD(path, cache).streamParse();

		class Loaded extends StreamParser_UMD {
			Loaded() {
				super(null);
			}

			int offsetOf(int chapter) {
				return mStreamBlocksMap.get(chapter).mOffset;
			}
		}
		Loaded parser = new Loaded();
		parser.loadFromCache(new DataInputStream(new FileInputStream(cache + ".cache")));
		for (int chapter = 0; chapter < 2; chapter++) {
			DataInputStream in = new DataInputStream(new FileInputStream(cache + ".cache"));
			in.skipBytes(parser.offsetOf(chapter));
			assertEquals(0, in.read());
			assertEquals(true, in.readBoolean());
			assertEquals(((long) blockStart << 32) + chapter * 20, in.readLong());
			in.close();
		}
	}

	@Test
	public void aFileWithoutTheSignatureIsRefused() throws Exception {
		umd.write(new byte[]{1, 2, 3, 4, 5}, 0, 5);
		try {
			new BookStream_UMD(save("bad.umd")).parserCover();
			fail();
		} catch (IOException e) {
			assertEquals("UMD Book Error", e.getMessage());
		}
	}
}
