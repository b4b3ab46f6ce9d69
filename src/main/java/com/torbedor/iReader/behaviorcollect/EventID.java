/*
 * String codes naming user actions for behavior collection, grouped as a tree. A child code is its
 * parent code plus one more digit: the shelf menu Menu_Local "A21" is the parent of
 * Menu_Local_Scan "A211", and ReadBook "A28" is the parent of ReadBook_TXT "A282". Indentation in
 * the source follows the same tree. The values are plain Strings, the type taken by
 * CollectionManager.onEventRaise.
 */
package com.torbedor.iReader.behaviorcollect;

public class EventID {
	
	///// 操作记录
	// 菜单
	public static final String Menu = "A2";
		// 收藏架菜单
		public static final String Menu_Local = "A21";
		
			/**
			 * Scan and move-to-shelf actions sit directly under the shelf menu code A21.
			 */
			public static final String Menu_Local_Scan = "A211";
			public static final String Menu_Local_2Self = "A212";
			public static final String Menu_Local_BatchEdit = "A2111";
		
		// 关于
		public static final String Menu_About = "A22";
		
			// 帮助
			public static final String Menu_About_Help = "A222";
			
			// 升级
			public static final String Menu_About_Update = "A221";
			
			
		// 排序
		public static final String Menu_Sort = "A23";
		
			// 书名排序
			public static final String Menu_Sort_BookName = "A231";
			// 最近阅读排序
			public static final String Menu_Sort_ReadTime = "A232";
			
		
		// 设置
		public static final String Menu_Setting = "A24";
		
		
		// 分享
		public static final String Menu_Share = "A25";
		
		
		
		// 书架长按菜单
		// 删除
		public static final String BookShelf_Popmenu_Delete = "A26";
		
		
		// 清空书架
		public static final String  BookShelf_Popmenu_ClearShelf = "A27";
		
		
		
		// 阅读
		public static final String ReadBook = "A28";
			// 支持格式统计 
			public static final String ReadBook_EBK = "A281";
			/**
			 * One code per book format opened, under A28, from A281 for EBK through A287 for EPUB.
			 */
			public static final String ReadBook_TXT = "A282";
			public static final String ReadBook_UMD = "A283";
			public static final String ReadBook_PDB = "A284";
			public static final String ReadBook_CHM = "A285";
			public static final String ReadBook_HTML = "A286";
			public static final String ReadBook_EPUB = "A287";
	
	// 开始阅读
	public static final String Reading = "A31";
		// 点击复制
		public static final String Reading_COPY = "A311";
		
		// 点击划线
		public static final String Reading_Marking = "A312";
		
		// 设置为笔记
		public static final String Reading_SetNote = "A313";
		
		// 分享
		public static final String Reading_Share = "A314";
		
		// 换颜色
		public static final String Reading_ChangeColor = "A315";
	
	//// 阅读菜单
		// 书签
		public static final String ReadingMenu_AddBookmark = "A40";
		
		// 字体
		public static final String ReadingMenu_Font= "A41";
			/**
			 * Font size and font name choices both extend the font menu code A41.
			 */
			public static final String ReadingMenu_FontSize = "A411";
			public static final String ReadingMenu_FontName = "A412";
		
		// 排版、主题
		public static final String ReadingMenu_Style= "A42";
			public static final String ReadingMenu_Style_Composing = "A421";
			public static final String ReadingMenu_Style_Layout= "A421";
			public static final String ReadingMenu_Style_Theme= "A422";
		
		// 亮度
		public static final String ReadingMenu_Lighting= "A43";
			/**
			 * Brightness selection extends the lighting menu code A43.
			 */
			public static final String ReadingMenu_LightingSelect = "A431";
		
		// 设置
		public static final String ReadingMenu_Setting= "A47";
		
		// 跳转
		public static final String ReadingMenu_Jump= "A46";
			// 滑动
			public static final String ReadingMenu_Jump_Seek = "A461";
			// 恢复
			public static final String ReadingMenu_Jump_Restore = "A462";
			// 上一章  
			public static final String ReadingMenu_Jump_Left = "A463";
			// 下一章
			public static final String ReadingMenu_Jump_Right = "A464";
		
		// 目录列表
		public static final String ReadingMenu_Catalog = "A45";
			// 书签列表
			public static final String ReadingMenu_Catalog_Bookmarks = "A451";
			// 目录列表
			public static final String ReadingMenu_Catalog_Catalog = "A452";
			// 笔记列表
			public static final String ReadingMenu_Catalog_Note = "A453";

}
