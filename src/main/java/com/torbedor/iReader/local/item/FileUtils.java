/*
 * Deletes, moves and copies files and directory trees recursively, and counts a directory's
 * entries. The instance methods share the mStop flag: every loop over a directory's entries, and
 * the copy loop, tests it. Calling setStop(true) from elsewhere therefore halts the work at the
 * next entry or buffer, leaving the tree partly processed. The static methods ignore mStop.
 */
package com.torbedor.iReader.local.item;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileUtils {
	public static String mErrMsg = "";

	volatile boolean mStop = false;
	/**
	 * Uses listFiles only for the filter's side effect: each child is visited once, subdirectories
	 * are emptied first, and then the child is deleted. The returned array is discarded, and the
	 * directory itself is kept.
	 */
	public static void deleteDir(File file) throws IOException {
		file.listFiles(new FileFilter() {
			public boolean accept(File child) {
				try {
					if (child.isDirectory()) {
						deleteDir(child);
					}
					child.delete();
				} catch (IOException ioe) {
				}
				return true;
			}
		});
	}

	/**
	 * Recurses with bDelSelf true, so each subdirectory is emptied and then removed before the
	 * plain delete below reaches it. Delete results are not checked. If mStop ends the loop early,
	 * the directory still holds entries, so deleting it here does not succeed.
	 */
	public void deleteDir(String dir, boolean bDelSelf) {
        File dirFile = new File(dir);
        
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                File files[] = dirFile.listFiles();
                int len = files == null ? 0 : files.length;
                for (int i = 0; i < len && !mStop; i++) {
                    if (files[i].isDirectory()) {
                        deleteDir(files[i].getAbsolutePath(), true);
                    } 
                    files[i].delete();
                }
            }
            if (bDelSelf) {
            	dirFile.delete();
            }
        }
    }
	
	/**
	 * Returns false at the first subdirectory that cannot be removed; failures on plain files
	 * inside are ignored. A plain file is always deleted, a directory only when bDelSelf is true,
	 * and the result of that last delete is returned.
	 */
	public boolean delete(File file, boolean bDelSelf) {
		boolean ret = true;
		if (file.exists()) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				int len = files == null ? 0 : files.length;
				for (int i = 0; i < len && !mStop; i++) {
					if (files[i].isDirectory()) {
						ret = delete(files[i], true);
						if (!ret) {
							return false;
						}
					} 
					files[i].delete();
				}
			}
			if (file.isFile() || bDelSelf) {
				ret = file.delete();
			}
		}
		return ret;
	} 
	
	/**
	 * Empties a directory but never removes it. For a directory the result is false only when a
	 * subdirectory could not be removed; for a plain file it is the result of deleting it.
	 */
	public boolean delete(File file) {
		boolean ret = true;
		if (file.exists()) {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                int len = files == null ? 0 : files.length;
                for (int i = 0; i < len && !mStop; i++) {
                    if (files[i].isDirectory()) {
                        ret = delete(files[i], true);
                        if (!ret) {
                            return false;
                        }
                    } 
                    files[i].delete();
                }
            }
            
            if (file.isFile()) {
                ret = file.delete();
            }
        }
		
		return ret;
	}
	
	public boolean move(File src, File dest) {
		boolean bRet = true;
		// Returns the rename result; the result of the follow-up delete is ignored.
		bRet    = src.renameTo(dest);
		if (bRet)
		    delete(src, true);
        return bRet;
	}
	
	public boolean copy(File src, File dest) {
        boolean ret = false;
        if (src.isDirectory()) {
            // Missing destination directories are created, including parents. If that fails, the
            // copy returns false before touching any entry.
            File d = new File(dest.getPath() + "/");
            
            if (d.exists() || d.mkdirs()) {
                File files[] = src.listFiles();
                if (files == null) {
                    return false;
                }
                int len = files.length;
                for (int i = 0; i < len && !mStop; i++) {
                    // Stops at the first entry that fails to copy; an empty source directory
                    // yields true.
                    ret = copy(files[i], new File(dest.getPath() + "/" + files[i].getName()));
                    if (!ret) {
                        return ret;
                    }
                }
                ret = true;
            }
        } else {
        	ret = copyFile(src, dest);
        }
        return ret;
    }
	
	public boolean copyFile(File src, File dest) {
	    FileInputStream file_in = null;
        FileOutputStream file_out = null;
        FileChannel channel_in = null;
        FileChannel channel_out = null;
        // One 4096-byte buffer is reused: flip switches it to reading before each write, and clear
        // makes it writable again for the next read.
        ByteBuffer buff = ByteBuffer.allocate(4096);
        
        boolean ret = false;
        try {
            ret = true;
            file_in = new FileInputStream(src.getPath());
            file_out = new FileOutputStream(dest.getPath());
            channel_in = file_in.getChannel();
            channel_out = file_out.getChannel();  
            while (channel_in.read(buff) != -1) {
                // Cancelling leaves a partly written destination and returns false.
                if (mStop) {
                    ret = false;
                    break;
                }
                
                buff.flip();                   
                channel_out.write(buff);
                buff.clear(); 
            }
            
            channel_in.close();
            channel_out.close();
            file_in.close();
            file_out.close();
        } catch (IOException e) {
            // Any I/O failure, including a missing source, makes the result false.
            ret = false;
        } finally {
            closeQuietly(channel_in);
            closeQuietly(channel_out);
            closeQuietly(file_in);
            closeQuietly(file_out);
        }
        return ret;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	public boolean isStop() {
		return mStop;
	}

	public void setStop(boolean bStop) {
		this.mStop = bStop;
	}
	
	/**
	 * Counts direct entries only, not nested ones; a plain file gives 0.
	 */
	public static final int getCount(File file) {
		int count = 0;
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			if (list != null) {
				count = list.length;
			}
		}
		return count;
	}
}
