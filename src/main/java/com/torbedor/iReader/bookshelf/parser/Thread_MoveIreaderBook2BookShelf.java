/*
 * Imports readable books from the app's book directory into the shelf on a background thread. run
 * sends 205, scans the directory if it exists, then sends 206. The scan goes through listFiles
 * with a filter whose accept method imports each matching file as a side effect. The array
 * listFiles returns is not used.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.os.Handler;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.LocalTryAdd2BookShelf;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**转移能阅读的电子书籍到书架中
 */
public class Thread_MoveIreaderBook2BookShelf implements Runnable
{
    private volatile boolean mStop = false;

    private Handler mHandler;

    private Thread  mThread;

    public Thread_MoveIreaderBook2BookShelf(Handler handler)
    {
        mStop = false;
        mHandler = handler;
        mThread = new Thread(this);
    }

    public void start()
    {
        mThread.start();
    }

    @Override
    public void run()
    {
        mHandler.sendEmptyMessage(205);
        File bookDirFile = new File(PATH.getBookDir());
        if (bookDirFile.exists())
        {
            moveBook2Shelf(bookDirFile);
        }
        mHandler.sendEmptyMessage(206);
    }

    public void stop()
    {
        mStop = true;
    }

    /**移动电子书籍到书架中
     * @param path 书籍所在目录
     */
    private void moveBook2Shelf(File path)
    {
        final LocalTryAdd2BookShelf addBookShelf = new LocalTryAdd2BookShelf();

        if (!mStop)
        {
            path.listFiles(new FilenameFilter()
            {
                // The pattern is ".*(" plus one "[.]ext$" alternative per PATH.SEARCH_EXT entry,
                // matched case-insensitively. The matcher is reused through reset for each name.
                private Matcher p = Pattern.compile(makeRegex("", PATH.SEARCH_EXT), Pattern.CASE_INSENSITIVE).matcher("");
                boolean isMatch = false;

                @Override
                public boolean accept(File dir, String name)
                {
                    // After stop(), every remaining name is rejected and nothing more is imported.
                    if (mStop)
                    {
                        return false;
                    }
                    File temp = new File(dir + "/" + name);

                    isMatch = p.reset(name).find();
                    // Only plain files directly in this directory are imported, and subdirectories
                    // are not entered. A matching directory name still returns true.
                    if (isMatch && temp.isFile())
                    {
                        if (mStop)
                        {
                            return false;
                        }
                        FileItem item = new FileItem(temp);
                        // Files that FileItem will not import still count as matches and return
                        // true.
                        if (item.canImport())
                        {
                            addBookShelf.tryAnalyBook(item, true);
                        }
                    }
                    return isMatch;
                }
            });
        }
    }

    /**生成按文件名和扩展名过滤的正则表达式
     */
    protected String makeRegex(String title, String[] subfix)
    {
        // For title "" and suffixes {"txt","epub"} the result is ".*([.]txt$|[.]epub$)". A title
        // puts ".*title.*" in front instead, and an empty suffix array leaves only that leading
        // part. Suffixes are inserted unescaped, so any regex characters in them keep their
        // meaning.
        String returnStr = "";

        if ((title != null) && !"".equals(title))
        {
            returnStr += ".*" + title + ".*";
        }
        else
        {
            returnStr += ".*";
        }

        if (subfix.length > 0)
        {
            returnStr += "(";
        }
        for (int i = 0; i < subfix.length; i++)
        {
            if (i > 0)
            {
                returnStr += "|";
            }

            returnStr += "[.]" + subfix[i] + "$";
        }
        if (subfix.length > 0)
        {
            returnStr += ")";
        }

        return returnStr;
    }

}
