/*
 * Creates the shelf-item table and fills it from the book list when the table does not exist yet.
 * Books are read most recently read first. Uncategorized books become top-level entries at rising
 * positions, and the first book of each category adds a folder entry at the next position. Books
 * inside a folder get their own position within that folder. Errors are logged, and the cursor is
 * always closed.
 */
package app.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.LOG;

import app.bookshelf.sync.ShelfSyncManager;

import java.util.LinkedHashMap;

public class ShelfDbMigrator {
	
	/** 书架表不存在时创建该表并从书籍表迁移数据 */
	public static void ensureShelfTable(boolean showProgress) {
		// The existence check makes the rebuild run only while the table is missing; the refresh
		// is requested only when showProgress is set.
		if (!DBAdapter.getInstance().queryShelfItemTableExist()) {
			ShelfDbMigrator migrator = new ShelfDbMigrator();
			migrator.rebuildShelfItems();

			if (showProgress) {
				ShelfSyncManager.getInstance().refresh();
			}
		}
	}


	/* 更新书架数据库 */
	public void rebuildShelfItems() {
		// Nothing is migrated if creating the table fails.
		if (!DBAdapter.getInstance().createShelfItem())
			return;

		// 按最近阅读时间倒序
		String sql = "select * from " + DBAdapter.tablenameBooklist() + " order by readlasttime desc";
		Cursor cursor = null;
		LinkedHashMap<String, Integer> classPosition = new LinkedHashMap<String, Integer>();
		try {
			cursor = DBAdapter.getInstance().execRawQuery(sql);
			ContentValues values = new ContentValues();

			int position = 1000000;
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String shelfItemClass = cursor.getString(cursor.getColumnIndex("class"));

					// 未分类的书籍
					if (TextUtils.isEmpty(shelfItemClass) || "全部图书".equals(shelfItemClass) || "0".equals(shelfItemClass)
							|| "书架".equals(shelfItemClass)) {
						int id = cursor.getInt(cursor.getColumnIndex("id"));
						int type = cursor.getInt(cursor.getColumnIndex("type"));

						// A book that already has a shelf item is skipped, so it does not take a
						// position.
						if (DBAdapter.getInstance().queryShelfItemIsExistById(id)) {
							continue;
						}

						values.put("shelfItemId", id);
						values.put("shelfItemClass", "书架");

						// 普通书依次排列，类型13的书使用固定顺位
						if (type == 13) {
							// Type 13 books get item type 5 at the fixed position 100000000, and
							// position is not advanced.
							DBAdapter.getInstance().insertShelfItem(id, 5, 100000000, -1, "书架");
						} else {
							DBAdapter.getInstance().insertShelfItem(id, 1, ++position, -1, "书架");
						}
					} else {
						// 分类图书
						if (!classPosition.containsKey(shelfItemClass)) {
							// 分类名
							DBAdapter.getInstance().insertShelfItem(-1L, 2, ++position, -1, shelfItemClass);
						}

						// 从属在文件夹内的图书不占据顺位
						int id = cursor.getInt(cursor.getColumnIndex("id"));
						String bookshelfItemClass = cursor.getString(cursor.getColumnIndex("class"));
						// Positions inside a folder start at 1000000 and rise by one. Example: the
						// first book read is uncategorized and gets position 1000001; then a book
						// of class A adds folder A at 1000002, and that book gets 1000000 inside
						// A. A second A book gets 1000001 inside A and no new folder.
						int bookshelfItemPosition = classPosition.get(shelfItemClass) == null ? 1000000 : classPosition.get(shelfItemClass) + 1;
						DBAdapter.getInstance().insertShelfItem(id, 3, -1, bookshelfItemPosition, bookshelfItemClass);
						classPosition.put(shelfItemClass, bookshelfItemPosition);
					}
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
