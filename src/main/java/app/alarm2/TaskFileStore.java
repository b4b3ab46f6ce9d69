/*
 * Stores each task's JSON state in its own file in the backup directory. The file name is built
 * from an MD5 hash of the package name, the current user key and the task id. Text is written as
 * UTF-8 passed through BytesDecoder.encode and read back through BytesDecoder.decode, so readFile
 * and writeFile work as a pair. updateData and refreshTimestamp read a file, rebuild its JSON with
 * one field changed and write it back. clearStaleFiles deletes files that carry the prefix but
 * belong to another user key.
 */
package app.alarm2;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import app.util.BytesDecoder;
import app.util.PackageUtils;
import util.StringUtil;

/**
 * 普通的文件存储器
 */
public class TaskFileStore {
    public static TaskFileStore instance;

    /**
     * Computed once when the class loads, from the application context's package name.
     */
    public static final String filePrefix = computeFilePrefix();

    public static String getFilePrefix() {
        return filePrefix;
    }

    public static TaskFileStore getInstance() {
        if (instance == null) {
            synchronized (TaskFileStore.class) {
                if (instance == null) {
                    instance = new TaskFileStore();
                }
            }
        }
        return instance;
    }

    public static final String computeFilePrefix() {
        String packageName = PackageUtils.getSafePackageName(APP.getAppContext());
        return MD5.getMD5(packageName);
    }

    /**
     * Joins the user name and device id with "&"; a missing user name becomes "", so the key then
     * starts with "&".
     */
    public static final String getUserKey() {
        String uid = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(uid)) {
            uid = "";
        }
        String imei = Device.deviceId;
        return uid + "&" + imei;
    }


    /**
     * 备份目录中保存了之前登录用户的配置文件，删除不属于当前用户的文件，返回当前用户的文件
     */
    public synchronized List<File> clearStaleFiles() {
        File backupDir = new File(PATH.getBackupDir());
        final String userKey = getUserKey();
        final List<File> staleFiles = new ArrayList<File>();
        if (backupDir.exists()) {
            // The filter does the sorting. Names without the prefix are neither kept nor deleted,
            // and names starting with prefix plus the current user key are returned. Every other
            // prefixed name is collected and deleted after listing finishes.
            File[] list = backupDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (!StringUtil.isEmpty(filename) && filename.startsWith(getFilePrefix())) {
                        if (!filename.startsWith(getFilePrefix() + userKey)) {
                            File delFile = new File(dir.getAbsolutePath() + File.separator + filename);
                            staleFiles.add(delFile);
                        } else {
                            return true;
                        }
                    }
                    return false;
                }
            });
            int num = staleFiles.size();
            for (int j = 0; j < num; ++j) {
                File del = staleFiles.get(j);
                if (del.exists()) {
                    del.delete();
                }
            }
            staleFiles.clear();
            if (list != null) {
                return Arrays.asList(list);
            }
        }
        // Returns null, not an empty list, when the directory is missing or cannot be listed.
        return null;
    }

    public boolean deleteFile(String fileName) {
        TaskFileStore fileStore = TaskFileStore.getInstance();
        String path = fileStore.getFilePath(fileName);
        File mFile = new File(path);
        // Reports true when there was no file to delete; false only when an existing file could
        // not be removed.
        boolean flag = true;
        if (mFile.exists()) {
            flag = mFile.delete();
        }
        return flag;
    }

    /**
     * Returns the stored data field, or "" when the file is missing, empty or not valid JSON.
     */
    public String readData(String filename) {
        String json = readFile(filename);
        if (StringUtil.isEmpty(json)) {
            return "";
        }
        String r = "";
        try {
            JSONObject param = new JSONObject(json);
            r = param.optString(TaskScheduler.KEY_DATA, "");
        } catch (Exception e) {
            r = "";
        }
        return r;
    }

    /**
     * Example: user name u1, device id d9 and task 6 give the backup directory, then the prefix,
     * then "u1&d9_6". Files saved under another user key no longer match, and those are what
     * clearStaleFiles deletes.
     */
    public String getFilePath(String taskId) {
        return PATH.getBackupDir() + filePrefix + getUserKey() + "_" + taskId;
    }

    public synchronized String readFile(String filename) {
        String ret = "";
        File mFile = null;
        BufferedInputStream in = null;
        ByteArrayOutputStream os = null;
        String file = getFilePath(filename);
        try {
            mFile = new File(file);
            if (!mFile.exists()) {
                return ret;
            }
            byte[] data = new byte[4096];
            in = new BufferedInputStream(new FileInputStream(mFile));
            os = new ByteArrayOutputStream();
            int temp = 0;
            // Reads in 4 KB chunks until read returns no more bytes; an empty file leaves ret as
            // "".
            while ((temp = in.read(data, 0, data.length)) > 0) {
                os.write(data, 0, temp);
            }
            if (os.size() > 0) {
                byte destString[] = os.toByteArray();
                destString = BytesDecoder.decode(destString);
                ret = new String(destString, "UTF-8");
            }
        } catch (Exception e) {
            // Any failure, including a decode error, deletes the file, so the next read finds no
            // file and returns "".
            LOG.e(e);
            if (mFile.exists()) {
                mFile.delete();
            }
            ret = "";
        } finally {
            FILE.close(in);
            FILE.close(os);
        }
        return ret;
    }

    public synchronized void writeFile(String fileName, String data) {
        BufferedOutputStream stream = null;
        // Empty data is ignored and any existing file is kept.
        if (StringUtil.isEmpty(data)) {
            return;
        }
        String file = getFilePath(fileName);
        File mFile = new File(file);
        try {
            byte[] destString = data.getBytes("UTF-8");
            destString = BytesDecoder.encode(destString);
            // The old file is removed and recreated; if createNewFile returns false, nothing is
            // written.
            if (mFile.exists()) {
                mFile.delete();
            }
            if (mFile.createNewFile()) {
                stream = new BufferedOutputStream(new FileOutputStream(mFile));
                stream.write(destString);
            }
        } catch (Exception e) {
            // A failed write removes the file, so a partly written file is not left behind.
            LOG.e(e);
            if (mFile.exists()) {
                mFile.delete();
            }
        } finally {
            FILE.close(stream);
        }
    }

    public void updateData(String fileName, String data) {
        String oldString = readFile(fileName);
        if (StringUtil.isEmpty(oldString)) {
            return;
        }
        try {
            // task and interval are required: getInt or getLong throws and the catch skips the
            // write. A missing preTime becomes now. Only these fields, version, flag and the new
            // data are written, so testConfig is not carried over.
            JSONObject oldObj = new JSONObject(oldString);
            int task = oldObj.getInt(TaskScheduler.KEY_TASK);
            Object ver = oldObj.opt(TaskScheduler.KEY_VERSION);
            long interval = oldObj.getLong(TaskScheduler.KEY_INTERVAL);
            long preTime = oldObj.optLong(TaskScheduler.KEY_PRE_TIME, System.currentTimeMillis());
            Object flag = oldObj.opt(TaskScheduler.KEY_FLAG);

            JSONObject newObj = new JSONObject();
            newObj.put(TaskScheduler.KEY_TASK, task);
            newObj.put(TaskScheduler.KEY_INTERVAL, interval);
            newObj.put(TaskScheduler.KEY_VERSION, ver);
            newObj.put(TaskScheduler.KEY_PRE_TIME, preTime);
            newObj.put(TaskScheduler.KEY_FLAG, flag);
            newObj.put(TaskScheduler.KEY_DATA, data);
            writeFile(fileName, newObj.toString());
        } catch (Exception e) {
        }
    }

    public void refreshTimestamp(String fileName) {
        String oldString = readFile(fileName);
        if (StringUtil.isEmpty(oldString)) {
            return;
        }
        try {
            JSONObject oldObj = new JSONObject(oldString);
            int task = oldObj.getInt(TaskScheduler.KEY_TASK);
            Object ver = oldObj.opt(TaskScheduler.KEY_VERSION);
            long interval = oldObj.getLong(TaskScheduler.KEY_INTERVAL);
            Object flag = oldObj.opt(TaskScheduler.KEY_FLAG);
            // Unlike updateData, data is required and preTime is set to now; any missing required
            // field ends the method without writing.
            String data = oldObj.getString(TaskScheduler.KEY_DATA);

            JSONObject newObj = new JSONObject();
            newObj.put(TaskScheduler.KEY_TASK, task);
            newObj.put(TaskScheduler.KEY_INTERVAL, interval);
            newObj.put(TaskScheduler.KEY_VERSION, ver);
            newObj.put(TaskScheduler.KEY_PRE_TIME, System.currentTimeMillis());
            newObj.put(TaskScheduler.KEY_FLAG, flag);
            newObj.put(TaskScheduler.KEY_DATA, data);
            writeFile(fileName, newObj.toString());
        } catch (Exception e) {
        }
    }

}
