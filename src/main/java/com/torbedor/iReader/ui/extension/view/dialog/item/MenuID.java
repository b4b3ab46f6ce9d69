/*
 * Defines menu item ids by group, plus index-aligned arrays that pair each group's ids with
 * drawable and string resources, and Object arrays listing the ids for each context menu. Ids are
 * unique only within one group. The value 1 means local in the main menu, font in the reading menu
 * and refresh in the online menu, so a handler must know which group it serves before it switches
 * on an id.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

import com.vellelor.iReaderFree15.R;

public final class MenuID
{

	/**
	 * Main-menu ids are bytes; they widen to int when stored in GROUP_MAIN_MENU_ID.
	 */
	public static final byte MENU_ID_MAIN_LOCAL = 1;
	public static final byte MENU_ID_MAIN_SORT = 2;
	public static final byte MENU_ID_MAIN_FEEDBACK = 3;
	public static final byte MENU_ID_MAIN_SETTING = 4;
	public static final byte MENU_ID_MAIN_NET = 5;
	public static final byte MENU_ID_MAIN_COMEON = 6;
	public static final byte MENU_ID_MAIN_SHARE = 7;
	public static final byte MENU_ID_MAIN_ABOUT = 8;

	/**
	 * MENU_ID_READ_ABOUTBOOK (8) has no entry in GROUP_READ_MENU_ID, so it is not part of that
	 * menu's parallel arrays.
	 */
	public static final byte MENU_ID_READ_FONT = 1;
	public static final byte MENU_ID_READ_SYTLE = 2;
	public static final byte MENU_ID_READ_BRIGHT = 3;
	public static final byte MENU_ID_READ_AUTO = 4;
	public static final byte MENU_ID_READ_MARK = 5;
	public static final byte MENU_ID_READ_JUMP = 6;
	public static final byte MENU_ID_READ_SETTING = 7;
	public static final byte MENU_ID_READ_ABOUTBOOK = 8;
	public static final byte MENU_ID_READ_SCREEN = 9;

	/**
	 * MENU_ID_ONLINE_NOT_SHOW_IMAGE (3) is left out of GROUP_ONLINE_MENU_ID, so the online group
	 * holds ids 1, 2 and 4.
	 */
	public static final byte MENU_ID_ONLINE_REFRESH = 1;
	public static final byte MENU_ID_ONLINE_HISTORY = 2;
	public static final byte MENU_ID_ONLINE_NOT_SHOW_IMAGE = 3;
	public static final byte MENU_ID_ONLINE_ASK_FOR_BOOK = 4;

	/**
	 * These context-menu ids are ints, and the Object arrays below hold them boxed.
	 */
	public static final int MENU_ID_CONTENT_BOOK_SORT_NAME = 1;
	public static final int MENU_ID_CONTENT_BOOK_SORT_DATE = 2;
	public static final int MENU_ID_CONTENT_BOOK_DELETEALL = 3;
	public static final int MENU_ID_CONTENT_BOOK_DETAIL = 4;

	public static final int MENU_ID_CONTENT_LOCAL_IMTE_ADD = 1;
	public static final int MENU_ID_CONTENT_LOCAL_IMTE_RENAME = 2;
	public static final int MENU_ID_CONTENT_LOCAL_IMTE_DELETE = 3;

	public static final int MENU_ID_CONTENT_BOOK_DELETE = 1;
	public static final int MENU_ID_CONTENT_BOOK_TYPE = 2;

	public static final int MENU_ID_CONTENT_READ_DETAIL = 1;
	public static final int MENU_ID_CONTENT_READ_DETAILALL = 2;
	public static final int MENU_ID_CONTENT_READ_UPDATE = 3;

	/**
	 * The error-report reasons run from 1 to 6, and MENU_HIGH_LINE_ERROR lists all of them in
	 * numeric order.
	 */
	public static final int MENU_HIGH_LINE_ERROR_LACK_CHARACTER = 1;
	public static final int MENU_HIGH_LINE_ERROR_CONTENT_INCOMPLETE = 2;
	public static final int MENU_HIGH_LINE_ERROR_CHAPTER_SORT_CHAOS = 3;
	public static final int MENU_HIGH_LINE_ERROR_ADV_MESSYCODE = 4;
	public static final int MENU_HIGH_LINE_ERROR_CONTENT_MAP_ERRORTITLE = 5;
	public static final int MENU_HIGH_LINE_ERROR_OTHER = 6;

	/**
	 * This is not final and starts at 0, so any code may overwrite it at run time; readers get
	 * whatever value was assigned last.
	 */
	public static int MENU_HEAD_HEI = 0;

	/**
	 * Position i here, in GROUP_MAIN_MENU_IMAGE and in GROUP_MAIN_MENU_NAME describes one item, so
	 * all three arrays must keep the same length (8) and order. For example, index 1 pairs id 5
	 * with the bookstore icon and the store label. The order is the display order, not the order
	 * of the id values.
	 */
	public static final int[] GROUP_MAIN_MENU_ID = { MENU_ID_MAIN_LOCAL,
			MENU_ID_MAIN_NET, MENU_ID_MAIN_COMEON, MENU_ID_MAIN_SORT,
			MENU_ID_MAIN_SETTING, MENU_ID_MAIN_FEEDBACK, MENU_ID_MAIN_SHARE,
			MENU_ID_MAIN_ABOUT };

	public static final int[] GROUP_MAIN_MENU_IMAGE = {
			R.drawable.menu_bookshelf_local, 
			R.drawable.menu_bookshelf_bookstore,
			R.drawable.menu_bookshelf_check_the_serial,
			R.drawable.menu_bookshelf_arrangement,
			R.drawable.menu_bookshelf_set_up,
			R.drawable.menu_bookshelf_feedback,
			R.drawable.menu_bookshelf_share, 
			R.drawable.menu_bookshelf_about };

	public static final int[] GROUP_MAIN_MENU_NAME = {
			R.string.dialog_menu_local, R.string.dialog_menu_store,
			R.string.dialog_menu_online, R.string.dialog_menu_sort,
			R.string.dialog_menu_setting, R.string.dialog_menu_feed,
			R.string.dialog_menu_share, R.string.dialog_menu_about };

	/**
	 * Parallel to GROUP_READ_MENU_IMAGE and GROUP_READ_MENU_NAME. Index 6 holds
	 * MENU_ID_READ_SCREEN (9), placed before MENU_ID_READ_SETTING (7), so adding or moving an item
	 * means editing all three arrays together.
	 */
	public static final int[] GROUP_READ_MENU_ID = { MENU_ID_READ_FONT,
			MENU_ID_READ_SYTLE, MENU_ID_READ_BRIGHT, MENU_ID_READ_AUTO,
			MENU_ID_READ_MARK, MENU_ID_READ_JUMP, MENU_ID_READ_SCREEN,
			MENU_ID_READ_SETTING };

	public static final int[] GROUP_READ_MENU_IMAGE = {
		R.drawable.menu_item_font, 
		R.drawable.menu_item_mode,
		R.drawable.menu_item_bright, 
		R.drawable.menu_item_scroll,
		R.drawable.menu_item_directory, 
		R.drawable.menu_item_progress,
		R.drawable.menu_item_horizontal_screen,
		R.drawable.menu_bookshelf_set_up };

	public static final int[] GROUP_READ_MENU_NAME = {
			R.string.dialog_menu_read_font_Change,
			R.string.dialog_menu_read_style, R.string.dialog_menu_read_bright,
			R.string.dialog_menu_read_auto, R.string.dialog_menu_read_mark,
			R.string.dialog_menu_read_jump, R.string.dialog_menu_read_screen_H,
			R.string.dialog_menu_read_setting };

	/**
	 * Parallel to the online image and name arrays, with three entries each; index 2 holds id 4.
	 */
	public static final int[] GROUP_ONLINE_MENU_ID = { MENU_ID_ONLINE_REFRESH,
			MENU_ID_ONLINE_HISTORY, MENU_ID_ONLINE_ASK_FOR_BOOK };

	public static final int[] GROUP_ONLINE_MENU_IMAGE = {
			R.drawable.menu_online_refresh, R.drawable.menu_online_history,
			R.drawable.menu_online_ask_for_book };

	public static final int[] GROUP_ONLINE_MENU_NAME = {
			R.string.dialog_menu_online_refresh,
			R.string.dialog_menu_online_history,
			R.string.dialog_menu_online_use_book };

	/**
	 * Each int id is autoboxed here, so the elements are Integer objects, not ints.
	 */
	public static final Object[] MENU_CONTENT_BOOK_SORT = {
			MENU_ID_CONTENT_BOOK_SORT_NAME, MENU_ID_CONTENT_BOOK_SORT_DATE };

	public static final Object[] MENU_CONTENT_LOCAL_ITEM = {
			MENU_ID_CONTENT_LOCAL_IMTE_ADD, MENU_ID_CONTENT_LOCAL_IMTE_RENAME,
			MENU_ID_CONTENT_LOCAL_IMTE_DELETE

	};

	/**
	 * The order is detail (4), delete (1), delete all (3), so a list position does not match its
	 * id.
	 */
	public static final Object[] MENU_CONTENT_BOOK = {
			MENU_ID_CONTENT_BOOK_DETAIL, MENU_ID_CONTENT_BOOK_DELETE,
			MENU_ID_CONTENT_BOOK_DELETEALL };

	public static final Object[] MENU_CONTENT_READ_MARK = {
			MENU_ID_CONTENT_READ_DETAIL, MENU_ID_CONTENT_READ_DETAILALL };

	/**
	 * Holds the same items as MENU_CONTENT_READ_MARK, with update (3) placed first.
	 */
	public static final Object[] MENU_CONTENT_READ_NOTE = {
			MENU_ID_CONTENT_READ_UPDATE, MENU_ID_CONTENT_READ_DETAIL,
			MENU_ID_CONTENT_READ_DETAILALL };

	/**
	 * Holds the book items without the detail entry.
	 */
	public static final Object[] MENU_CONTENTSTATE_BOOK = {
			MENU_ID_CONTENT_BOOK_DELETE, MENU_ID_CONTENT_BOOK_DELETEALL };

	public static final Object[] MENU_HIGH_LINE_ERROR = {
			MENU_HIGH_LINE_ERROR_LACK_CHARACTER,
			MENU_HIGH_LINE_ERROR_CONTENT_INCOMPLETE,
			MENU_HIGH_LINE_ERROR_CHAPTER_SORT_CHAOS,
			MENU_HIGH_LINE_ERROR_ADV_MESSYCODE,
			MENU_HIGH_LINE_ERROR_CONTENT_MAP_ERRORTITLE,
			MENU_HIGH_LINE_ERROR_OTHER };
}
