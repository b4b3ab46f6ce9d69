/*
 * Holds a list of integer order ids in one shared instance and persists it under the ReadRecord
 * key. init must run before the other methods, since it creates the list. It reads the stored text
 * by Base64-decoding it, decoding the bytes in place with Common.DataDecode and the account's
 * user-name key, and splitting the UTF-8 result on "|". save reverses these steps and writes only
 * the last ten ids.
 */
package com.torbedor.iReader.online.core;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 订购记录
 * 
 * 
 */
public class LocalOrderRecord {
    private final static LocalOrderRecord instance = new LocalOrderRecord();

    private ArrayList<Integer>            records;

    private LocalOrderRecord() {
    }

    public static LocalOrderRecord getInstance() {
        return instance;
    }

    /**
     * 新加记录
     * 
     * @param id
     */
    public void addRecord(int id) {
        if (isHaveRecord(id))
            return;
        // The isHaveRecord check above refuses duplicates, so an id added here appears once.
        records.add(Integer.valueOf(id));
    }

    /**
     * 删除记录
     * 
     * @param id
     */
    public void deleteRecord(int id) {
        // Only the first matching entry is removed.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).intValue() == id) {
                records.remove(i);
                break;
            }
        }
    }

    public void init() {
        records = new ArrayList<Integer>();
        String strRecord = SPHelper.getInstance().getString("ReadRecord", "");
        if (strRecord.length() > 0) {
            byte[] buffer = BASE64.decode(strRecord);
            Common.DataDecode(buffer, buffer.length, Account.getInstance()
                    .getUserNameKey());
            try {
                strRecord = new String(buffer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                strRecord = "";
                LOG.E("ireader2", "LocalOrderRecord init error:1");
            }
            // save writes a trailing bar, as in "12|34|", and split drops the trailing empty
            // piece, so only the ids remain.
            String[] strs = strRecord.split("\\|");
            try {
                for (int i = 0; i < strs.length; i++) {
                    records.add(Integer.parseInt(strs[i]));
                }
            } catch (NumberFormatException e) {
                records.clear();
                SPHelper.getInstance().setString("ReadRecord", "");
            }
        }
    }

    public boolean isHaveRecord(int id) {
        boolean isHave = false;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).intValue() == id) {
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    public void save() {
        // An empty list is stored as an empty string, which init treats as having no records.
        if (records.size() == 0) {
            SPHelper.getInstance().setString("ReadRecord", "");
            return;
        }
        int i = 0;
        // Keeps the newest ten by starting near the tail. With 13 records, i becomes 3 and indexes
        // 3 to 12 are written.
        if (records.size() > 10) // 最多保存10条订购记录
        {
            i = records.size() - 10;
        }
        StringBuffer sb = new StringBuffer();
        for (; i < records.size(); i++) {
            LOG.I("ireader2", "" + records.get(i));
            sb.append(records.get(i));
            sb.append("|");
        }
        byte[] buffer = null;
        try {
            buffer = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord save error:1");
            return;
        }
        // The bytes are encoded in place with the same user-name key that init uses to decode
        // them.
        Common.DataEncode(buffer, buffer.length, Account.getInstance()
                .getUserNameKey());
        String str = BASE64.encode(buffer);
        SPHelper.getInstance().setString("ReadRecord", str);
    }

}
