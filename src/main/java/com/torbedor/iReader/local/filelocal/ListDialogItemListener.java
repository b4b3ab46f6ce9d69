package com.torbedor.iReader.local.filelocal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.local.fileindex.FileInfo;
import com.torbedor.iReader.local.item.LocalTryBook;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.vellelor.iReaderFree15.R;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.widget.ToastUtil;

/** The chosen action on the long-pressed file: 1 add to the shelf, 2 rename, 3 delete. */
class ListDialogItemListener implements OnZYItemClickListener {
	private final BookSearchFragment mFragment;

	ListDialogItemListener(BookSearchFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
		final FileInfo info = mFragment.fileInfo;
		if (info == null) {
			return;
		}
		ArrayList<FileInfo> list = new ArrayList<FileInfo>(Collections.singletonList(info));
		if (id == 1) {
			if (!mFragment.checkStorageError()) {
				mFragment.showProgressDialog(APP.getString(R.string.loading_add_book));
				mFragment.addToBookshelf(list, false, true);
			}
		} else if (id == 2) {
			final EditText edit = new EditText(mFragment.getActivity());
			final String ext = FILE.getExt(info.fileName);
			final String name = ext.length() > 0 ? info.fileName.substring(0, info.fileName.length() - ext.length() - 1) : info.fileName;
			edit.setText(name);
			new AlertDialog.Builder(mFragment.getActivity()).setTitle(R.string.rename).setView(edit)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							rename(info, edit.getText().toString().trim(), name, ext);
						}
					}).show();
		} else if (id == 3) {
			new ActionClickListener(mFragment, list).onClick((View) null);
		}
	}

	private void rename(FileInfo info, String text, String name, String ext) {
		if (text.length() == 0) {
			ToastUtil.showToast(R.string.tip_input_null);
			return;
		}
		if (text.equals(name)) {
			return;
		}
		String dst = info.filePath.substring(0, info.filePath.length() - info.fileName.length()) + text
				+ (ext.length() > 0 ? "." + ext : "");
		if (FILE.isExist(dst)) {
			ToastUtil.showToast(R.string.local_file_rename_fail);
			return;
		}
		new LocalTryBook().tryReNameBook(info.filePath, dst);
		info.filePath = dst;
		info.fileName = dst.substring(dst.lastIndexOf('/') + 1);
		info.upperCaseName = info.fileName.toUpperCase();
		mFragment.adapter.notifyDataSetChanged();
	}
}
