/*
 * Keeps a list of integer ids in shared preferences under "ReadRecord". load runs in the
 * constructor, so the eager INSTANCE is filled when the class is first used. add and remove change
 * only the in-memory list, and save must be called to persist it. To store the ids, they are
 * joined with "|", passed through Common.DataEncode keyed by the account's hashed user name, and
 * Base64 encoded; load reverses these steps.
 */
package app.misc;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ReadRecordStore {
    public static final ReadRecordStore INSTANCE = new ReadRecordStore();
    public ArrayList<Integer> records;
    public static final int MAX_RECORDS = 10;

    public ReadRecordStore() {
        load();
    }

    public static ReadRecordStore getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are ignored, so each id appears at most once.
     */
    public void add(int id) {
        if (contains(id)) return;
        records.add(id);
    }

    public void remove(int id) {
        for (int i = 0; i < records.size(); ++i) {
            if (records.get(i) == id) {
                // i is an int, so this removes by index, not by value.
                records.remove(i);
                break;
            }
        }
    }

    public void load() {
        records = new ArrayList<>();
        String allRecordStr = SPHelper.getInstance().getString("ReadRecord", "");
        if (allRecordStr.length() <= 0) {
            return;
        }
        byte[] src = BASE64.decode(allRecordStr);
        if (src != null) {
            Common.DataDecode(src, src.length, Account.getInstance().hashUserName());
        }
        String allRecord;
        try {
            allRecord = new String(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord init error:1");
            allRecord = "";
        }
        // save writes a trailing "|", and split drops trailing empty strings, so "5|7|" yields
        // ["5","7"].
        String[] records_idStr = allRecord.split("\\|");
        try {
            for (int i = 0; i < records_idStr.length; ++i) {
                records.add(Integer.parseInt(records_idStr[i]));
            }
        } catch (NumberFormatException e) {
            records.clear();
            SPHelper.getInstance().setString("ReadRecord", "");
        }
    }

    public boolean contains(int id) {
        for (int i = 0; i < records.size(); ++i) {
            if (records.get(i) == id) {
                return true;
            }
        }
        return false;
    }

    public void save() {
        if (records == null || records != null && records.size() == 0) {
            SPHelper.getInstance().setString("ReadRecord", "");
            return;
        }
        StringBuffer sb = new StringBuffer();


        int index = 0;
        // Only the newest ten ids are written. With 12 records, index is 2 and entries 2 to 11 are
        // saved. The in-memory list itself is not trimmed.
        if (records.size() > MAX_RECORDS) {
            index = records.size() - MAX_RECORDS;
        }
        for (int i = index; i < records.size(); ++i) {
            LOG.I("ireader2", records.get(i) + "");
            sb.append(records.get(i) + "").append("|");
        }
        byte[] uri = null;
        try {
            uri = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord save error:1");
            return;
        }
        if (uri != null) {
            Common.DataEncode(uri, uri.length, Account.getInstance().hashUserName());
            String result = BASE64.encode(uri);
            SPHelper.getInstance().setString("ReadRecord", result);
        }
    }
}
