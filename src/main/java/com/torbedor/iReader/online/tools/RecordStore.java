package com.torbedor.iReader.online.tools;

import com.torbedor.iReader.app.APP;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** 按名字存的一组记录（记录号从 1 起），存在应用目录下的一个文件里：每条为长度加内容 */
public class RecordStore {
	private final File file;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(File file) throws Exception {
		this.file = file;
		if (file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				while (in.available() > 0) {
					byte[] r = new byte[in.readInt()];
					in.readFully(r);
					records.add(r);
				}
			} finally {
				in.close();
			}
		}
	}

	private static File file(String name) {
		return new File(APP.getAppContext().getFilesDir(), name);
	}

	public static boolean isFileExists(String name) {
		return file(name).exists();
	}

	/** 打开记录；不在且不新建、或读写出错时抛 IllegalStateException */
	public static RecordStore openRecordStore(String name, boolean create) {
		File f = file(name);
		if (!f.exists() && !create) throw new IllegalStateException("no record store " + name);
		try {
			RecordStore rs = new RecordStore(f);
			if (!f.exists()) rs.closeRecordStore();
			return rs;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void deleteRecordStore(String name) {
		file(name).delete();
	}

	public byte[] getRecord(int id) {
		return records.get(id - 1);
	}

	public int addRecord(byte[] data, int offset, int len) {
		byte[] r = new byte[len];
		System.arraycopy(data, offset, r, 0, len);
		records.add(r);
		return records.size();
	}

	public void closeRecordStore() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (byte[] r : records) {
			out.writeInt(r.length);
			out.write(r);
		}
		FileOutputStream f = new FileOutputStream(file);
		f.write(bytes.toByteArray());
		f.close();
	}
}
