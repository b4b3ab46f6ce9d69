package com.torbedor.iReader.local.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.local.fileindex.FileInfo;
import com.torbedor.iReader.local.filelocal.BookSearchFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowFilePathTree;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowFileScan;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local import screen's pop-ups: the file-type scan over the storage card and the folder path tree; and the
 * search page's list of a file's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilePopupsTest {

	private static ActivityLocalBook open() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "books");
		dir.mkdirs();
		for (String name : new String[]{"a.umd", "b.txt", "c.epub"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(new byte[2048]);
			}
		}
		ActivityBookShelf shelf = StartExample.startApp();
		return Robolectric.buildActivity(ActivityLocalBook.class, new Intent(shelf, ActivityLocalBook.class)).setup().get();
	}

	private static List<String> waitForList(ActivityLocalBook local, String expected) throws InterruptedException {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 400 && !names.contains(expected); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			names.clear();
			for (FileItem item : local.mAdapterLocalFileAdapter.getItems()) {
				names.add(item.mFile.getName());
			}
		}
		return names;
	}

	@Test
	public void scanFindsTheTickedFileTypesOnTheCard() throws Exception {
		ActivityLocalBook local = open();
		local.findViewById(R.id.public_top_btn_r).performClick();
		PopWindowFileScan scan = (PopWindowFileScan) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<PopWindowFileScan.ScanItem> items = scan.getItems();
		assertTrue(items.get(0).mSelected && items.get(1).mSelected);
		assertFalse(items.get(2).mSelected || items.get(3).mSelected);
		items.get(3).mSelected = true;
		scan.getContentView().findViewById(R.id.file_sm_sub_btn).performClick();
		assertFalse(scan.isShowing());
		List<String> names = waitForList(local, "a.umd");
		assertTrue(names.toString(), names.contains("a.umd") && names.contains("b.txt"));
		assertFalse(names.contains("c.epub"));
		assertTrue(local.mIsSearchDir);
	}

	@Test
	public void pathTreeJumpsToTheStorageCard() throws Exception {
		ActivityLocalBook local = open();
		local.findViewById(R.id.local_path).performClick();
		PopWindowFilePathTree tree = (PopWindowFilePathTree) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(Util.getExtendsCardPath(), tree.getFristItem().itemPath);
		ListView list = (ListView) tree.getContentView().findViewById(R.id.file_local_path_list_id);
		list.performItemClick(null, 0, 0);
		assertFalse(tree.isShowing());
		assertTrue(waitForList(local, "books").contains("books"));
	}

	@Test
	public void searchPageOffersAddingOnlyForAFileNotOnTheShelf() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		File dir = new File(Environment.getExternalStorageDirectory(), "found");
		dir.mkdirs();
		new File(dir, "read.txt").createNewFile();
		new File(dir, "new.txt").createNewFile();
		FileInfo onShelf = new FileInfo(new File(dir, "read.txt"));
		onShelf.isImported = true;
		Bundle args = new Bundle();
		args.putSerializable("list", new ArrayList<>(Arrays.asList(onShelf, new FileInfo(new File(dir, "new.txt")))));
		BookSearchFragment page = BookSearchFragment.newInstance();
		page.setArguments(args);
		shelf.getCoverFragmentManager().startFragment(page);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) page.getView().findViewById(R.id.search_edit_id)).setText(".txt");
		ListView list = (ListView) page.getView().findViewById(R.id.lv_search_books);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, actions.getListView().getCount());
		actions.cancel();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		actions = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, actions.getListView().getCount());
	}
}
