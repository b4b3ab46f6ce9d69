package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.activity.MainApp;
import com.torbedor.iReader.online.activity.MyLinearLayout;
import com.torbedor.iReader.online.ctrllor.ExpList;
import com.torbedor.iReader.online.ctrllor.MList;
import com.torbedor.iReader.online.ctrllor.MListItem;
import com.torbedor.iReader.online.parser.*;
import com.torbedor.iReader.online.tools.CommonUtil;
import com.torbedor.iReader.online.tools.Tool;

import java.net.URLEncoder;
import java.util.ArrayList;

/** 把 Parser 读出的页面做成界面：title 为标题栏，page 为其余元素 */
public class Opnp_View_Parser {
	public static Opnp_View_Parser sParser, mView;
	public static Explainer e_act;
	public static ImgStruct imgStruct = new ImgStruct();
	/** 当前书（摘要）的封面编号 */
	public static String str_collectCover;
	public static boolean isMyBookRight;

	public LinearLayout page, title;
	private final Activity activity;
	private final Context context;
	private Opnp_Layout_Abstruct abstruct;

	public Opnp_View_Parser(Activity activity, Context context, Explainer explainer) {
		this.activity = activity;
		this.context = context;
		sParser = mView = this;
		e_act = explainer;
	}

	/** 页面中的颜色为 0xRRGGBB */
	public static int getColor(int color) {
		return 0xff000000 | color;
	}

	public void build(Opnp_Layout_Node root) {
		imgStruct = new ImgStruct();
		page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		title = null;
		for (Opnp_Layout_Node n : root.children) {
			int images = imgStruct.srcs.size();
			View v = null;
			if (n instanceof Opnp_Layout_TitleBar) title = new Opnp_View_Layout_Titlebar(activity, context, (Opnp_Layout_TitleBar) n).render();
			else if (n instanceof Opnp_Layout_A) v = new Opnp_View_Layout_A(activity, context, (Opnp_Layout_A) n).render();
			else if (n instanceof Opnp_Layout_Text) v = new Opnp_View_Layout_Text(activity, context, (Opnp_Layout_Text) n).render();
			else if (n instanceof Opnp_Layout_Input) v = new Opnp_View_Layout_Input(activity, context, (Opnp_Layout_Input) n).render();
			else if (n instanceof Opnp_Layout_TabButton) v = new Opnp_View_Layout_TabButton(activity, context, (Opnp_Layout_TabButton) n).render();
			else if (n instanceof Opnp_Layout_PreNextPage) v = new Opnp_View_Layout_PreNextPage(activity, context, (Opnp_Layout_PreNextPage) n).render();
			else if (n instanceof Opnp_Layout_Abstruct) {
				abstruct = (Opnp_Layout_Abstruct) n;
				Opnp_View_Layout_Abstruct a = new Opnp_View_Layout_Abstruct(activity, context, abstruct);
				v = a.render(images);
				imgStruct.setView(images, a.abstructImage);
			} else if ("list".equals(n.tag)) {
				MList list = new MList(context);
				ArrayList<MListItem> items = new ArrayList<MListItem>();
				for (Opnp_Layout_Node c : n.children) {
					int before = imgStruct.srcs.size();
					MListItem item = list.addItem((Opnp_Layout_ListItem) c, n.num("type", 1302), c.num("w", 0), c.num("h", 0));
					item.setAction(c.str("action"));
					imgStruct.setView(before, item);
					items.add(item);
				}
				list.setAdapter(items);
				v = list;
			} else if ("explist".equals(n.tag)) {
				ExpList list = new ExpList(context);
				for (Opnp_Layout_Node c : n.children) list.addItem(c.str("name"), (Opnp_Layout_Exp_List_Child) c);
				v = list;
			}
			if (v != null) page.addView(v);
		}
		MyLinearLayout.onlyFlushOneTime = false;
	}

	/** 该地址的页面是否记入回退：下载文件不记 */
	public boolean isSaveCondition(String action) {
		return action != null && !action.contains(".ebk");
	}

	/** 点击页面元素：bexe 为 true 时当前页记入回退；tagId 大于 0 时新页只替换第 tagId 块 */
	public void onClick(String action, boolean bexe, int type, int pos, int tagId) {
		if (action == null) return;
		Explainer.isPressBack = false;
		if (!bexe) Explainer.clearLastUrl();
		e_act.pageConnect(Explainer.editUrl(action), 0, tagId > 0 ? tagId : -1);
	}

	/** 输入框的提交或搜索按钮：输入的文字以 key 参数提交到按钮的地址 */
	public void onClick(View v) {
		ViewParent p = v.getParent();
		while (p != null && !(p instanceof Opnp_View_Layout_Input)) p = p.getParent();
		if (p == null) return;
		Opnp_View_Layout_Input input = (Opnp_View_Layout_Input) p;
		Opnp_View_Layout_Input.lastInput = input.et.getText().toString().trim();
		try {
			e_act.exeise(input.input.getButtonData().getButtonAction(), "q=" + URLEncoder.encode(Opnp_View_Layout_Input.lastInput, "UTF-8"), Explainer.NO_POST);
		} catch (java.io.UnsupportedEncodingException e) {
			Tool.print(e.toString());
		}
	}

	/** 收藏当前书：封面、书名、作者与下载地址记入收藏夹 */
	public void onMarkBook() {
		if (abstruct == null) return;
		Opnp_Layout_Node book = abstruct.child("book", 0);
		String name = book == null ? title(abstruct) : book.str("name");
		String author = book == null ? "" : book.str("author");
		String url = book == null ? Explainer.cUrl : Explainer.editUrl(book.str("url"));
		CommonUtil.saveCollectionItem(context, str_collectCover, name, author, url);
		Tool.showToast(activity, R.string.collection_saved);
	}

	private static String title(Opnp_Layout_Node n) {
		Opnp_Layout_Layout[] items = ((Opnp_Layout_Abstruct) n).getItem();
		return items.length > 0 && items[0].getNum() > 0 ? items[0].getItem(0).text : "";
	}

	/** 下载当前书：strSeq 为这次下载的序号 */
	public void getBookButton(String strSeq) {
		Opnp_Layout_Node book = abstruct == null ? null : abstruct.child("book", 0);
		if (book == null) return;
		String file = book.str("file");
		String url = Explainer.editUrl(book.str("url"));
		if (Explainer.download.isInList(url, file)) {
			Tool.showToast(activity, R.string.download_has_message);
			return;
		}
		Explainer.download.add((strSeq + file).hashCode(), book.num("size", 0), file, file, url);
		Explainer.download.tryStart((strSeq + file).hashCode());
	}

	/** 标题栏左键：1004 打开收藏夹，其他类型回到上一页 */
	public void onTitleBarLeftButtonClick(String action, int type) {
		if (type == 1004 && MainApp.mainapp != null) {
			MainApp.mainapp.showCollection();
		} else if (action != null) {
			onClick(action, true, type, 0, 0);
		} else if (MainApp.mainapp != null) {
			MainApp.mainapp.backToPre();
		}
	}
}
