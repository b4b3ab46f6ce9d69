/*
 * Dialog listing a book's name, author, type, storage location and file size. The BookItem
 * constructor loads the fallback text, stores the item and builds the content view into mShowView
 * at once, so the fields are filled before the dialog is shown. showDrawable then shows the dialog
 * and sets the cover image. The other constructors build no view.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Utility;

import java.io.File;

public class DialogBookDetail extends DialogButtonBase{

	BookItem mBookItem;
	
	ImageView mBookCover;
	TextView mName;
	TextView mAuthor;
	TextView mBookType;
	TextView mLocation;
	TextView mFileLength;
	
	String mStrUnknown;
	
	public DialogBookDetail(Context context, BookItem item) {
		this(context, R.style.alert_dialog, item);

	}
	public DialogBookDetail(Context context, View showView) {
		super(context, showView);

	}
	
	public DialogBookDetail(Context context, int theme, BookItem item) {
		super(context, theme);
		// This must be loaded before getBookDetailView, because getBookItemProper and getBookType
		// fall back to it.
		mStrUnknown = context.getResources().getString(R.string.book_detail_unknow_info);
		
		mBookItem = item;
		mShowView = getBookDetailView(context);
		
	}

	public DialogBookDetail(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}


	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

	}
	
	View getBookDetailView(Context mContext){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent, so the layout_ params on the XML root are not
		// applied here.
		View v = inflater.inflate(R.layout.book_detail_view, null);
		
		mBookCover = (ImageView)v.findViewById(R.id.bookdetaild_cover);
		mName = (TextView) v.findViewById(R.id.bookdetaild_name);
		mAuthor = (TextView)v.findViewById(R.id.bookdetaild_author);
		mBookType = (TextView)v.findViewById(R.id.bookdetaild_type);
		mLocation = (TextView)v.findViewById(R.id.bookdetaild_location);
		mFileLength = (TextView)v.findViewById(R.id.bookdetaild_filelength);
		mName.setText(mContext.getResources().getString(R.string.book_detail_bookname) + "  " +getBookItemProper(mBookItem.mName));
		mAuthor.setText(mContext.getResources().getString(R.string.book_detail_author) + "  " +getBookItemProper(mBookItem.mAuthor));
		mBookType.setText(mContext.getResources().getString(R.string.book_detail_type) + "  "+ getBookItemProper(getBookType(mBookItem.mType)));
		// Paths under /data/data/ show a fixed label instead of the raw path; any other path is
		// shown as it is.
		if (mBookItem.mFile !=null  && mBookItem.mFile.startsWith("/data/data/"))
		{
			mLocation.setText("\u624b\u673a\u5185\u5b58");
		}else {
			mLocation.setText(mBookItem.mFile);
		}
		
		// When there is no last-page title, the fallback is written into the caller's BookItem
		// itself.
		if (mBookItem.mLastPageTitle == null)
			mBookItem.mLastPageTitle = mStrUnknown;
		
		int charsetNamesId = R.array.charset_array;
		int charsetValuesId = R.array.charset_value;
		// UMD 书籍使用单独的编码列表
		if (2 == mBookItem.mType)
		{
			charsetNamesId = R.array.umd_charset_array;
			charsetValuesId = R.array.umd_charset_value;
		}
		String charsetName = mBookItem.mCharset;
		int charsetIndex = Utility.getResArrayIndex(getContext(), charsetValuesId,charsetName);
		if (charsetIndex>=0)
			charsetName = Utility.getResArrayValue(getContext(), charsetNamesId, charsetIndex);
		
		if (charsetName == null)
			charsetName = mStrUnknown;

		
		String sizeText = mContext.getResources().getString(R.string.book_detail_file_size)+ " ";
		// Size is first taken in kibibytes. 512,000 bytes gives 500.00KB, while 3,145,728 bytes
		// gives 3072, which is at least 1024 and so prints 3.00MB. String.format uses the default
		// locale, so the decimal mark may differ.
		File book = mBookItem.mFile == null ? null : new File(mBookItem.mFile);
		if(book != null && book.exists()){
			double size = book.length() / 1024.0;
			if (size < 1024.0)
				sizeText += String.format("%.2fKB", size);
			else
				sizeText += String.format("%.2fMB", size / 1024.0);
		}else{
			sizeText += mContext.getResources().getString(R.string.book_detail_unknow_info);
		}
		mFileLength.setText(sizeText);
		return v;
		
	}

	private String getBookItemProper(String itemInfo)
	{
		String tmpStr;
		// Null and empty strings both map to the unknown-info text.
		if (itemInfo == null || itemInfo.equals(""))
			tmpStr = mStrUnknown;
		else
			tmpStr = itemInfo;
		return tmpStr;
	}
	
	private String getBookType(int type) {
		String str_type = mStrUnknown;
		// Codes outside 1 to 10 keep the unknown-info text.
		switch (type) {
		case 1:
			str_type = "TXT";
			break;
		case 2:
			str_type = "UMD";
			break;
		case 3:
			str_type = "CHM";
			break;
		case 4:
			str_type = "HTM";
			break;
		case 5:
			str_type = "EPUB";
			break;
		case 6:
			str_type = "IMG";
			break;
		case 7:
			str_type = "PDB";
			break;
		case 8:
			str_type = "EBK2";
			break;
		case 9:
			str_type = "EBK3";
			break;
		case 10:
			str_type = "EBK3";
			break;
		}
		return str_type;
	}
	
	public void showDrawable(Drawable book_cover_drawable)
	{
		// mBookCover is only assigned by getBookDetailView, so this needs the BookItem
		// constructor. The cover is set as a background drawable after the dialog is shown.
		super.show();
		mBookCover.setBackgroundDrawable(book_cover_drawable);
	}

}
