/*
 * The base URLs of the app's servers and the requests built on them. Every base derives from ONE
 * setting, the system property "ireader.server" (read once, in SERVER below), whose default is a
 * server on this machine's loopback; the tests and the start example point it at the local
 * stand-in server. The bases are fields so that a switch of environment can change them.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.MD5;

import java.util.Map;
import java.util.TreeMap;

public final class URL {
	/** The one setting all server URLs come from. */
	public static final String SERVER = System.getProperty("ireader.server", "http://127.0.0.1:18080");

	public static String URL_BASE_PHP = SERVER;
	public static String URL_BASE_PHP_WEB_ROOT = SERVER;
	public static String URL_BASE_R = SERVER;
	public static String URL_MSG_BASE = SERVER;
	public static String URL_SYS_BASE = SERVER;
	public static String URL_BASE_CLOUD = SERVER;
	public static String URL_BASE_PUSH = SERVER;
	public static String URL_BASE_EXP = SERVER;
	public static String URL_UC_BASE = SERVER;
	public static String URL_UC_HTTPS_BASE = SERVER;
	public static String URL_UC_NEW_HTTPS_BASE = SERVER;
	public static String URL_BASE_CPS = SERVER;
	public static String URL_LOG_BASE = SERVER;
	public static String URL_AD_API_BASE = SERVER;
	public static String URL_SHARE_BASE = SERVER;
	public static String URL_CHAP_BASE = SERVER;
	public static String URL_UC_REPORT = SERVER;
	public static String URL_DOWN_NOTEBOOK_BASE = SERVER;

	public static String URL_MARKET = URL_BASE_PHP_WEB_ROOT + "/market/index";
	public static String URL_ONLINE_HOMEPAGE = URL_BASE_PHP_WEB_ROOT + "/store/home";
	/** The store portal's tabs: home, categories, ranks, free books, user centre. */
	public static String[] URL_ONLINE_NAVI = { URL_ONLINE_HOMEPAGE, URL_BASE_PHP_WEB_ROOT + "/store/category",
			URL_BASE_PHP_WEB_ROOT + "/store/rank", URL_BASE_PHP_WEB_ROOT + "/store/free", URL_BASE_PHP_WEB_ROOT + "/user/center" };
	public static String URL_BOOK_ONLINE_DETAIL = URL_BASE_PHP + "/store/book/detail?bid=";
	/** The book detail page in its first, second and third style; the ISBN pages likewise. */
	public static String URL_BOOK_ONLINE_DETAIL0 = URL_BOOK_ONLINE_DETAIL;
	public static String URL_BOOK_ONLINE_DETAIL1 = URL_BASE_PHP + "/store/book/detail?style=2&bid=";
	public static String URL_BOOK_ONLINE_DETAIL2 = URL_BASE_PHP + "/store/book/detail?style=3&bid=";
	public static String URL_BOOKLIST_ISBN_BOOK0 = URL_BASE_PHP + "/booklist/isbn?style=1&isbn=";
	public static String URL_BOOKLIST_ISBN_BOOK1 = URL_BASE_PHP + "/booklist/isbn?style=2&isbn=";
	public static String URL_BOOKLIST_ISBN_BOOK2 = URL_BASE_PHP + "/booklist/isbn?style=3&isbn=";
	/** Book lists: pages, details, likes, supplements and their comments. */
	public static String URL_BOOKLIST_PAGE = URL_BASE_PHP + "/booklist/page";
	public static String URL_BOOKLIST_DETAIL_PHP = URL_BASE_PHP + "/booklist/detail?act=get";
	public static String URL_BOOKLIST_UPDATE_INFO = URL_BASE_PHP + "/booklist/detail/update";
	public static String URL_BOOKLIST_DELETE_BOOK = URL_BASE_PHP + "/booklist/book/delete";
	public static String URL_BOOKLIST_DO_LIKE = URL_BASE_PHP + "/booklist/like";
	public static String URL_CREATE_SUPPOSITIONAL_BOOKLIST = URL_BASE_PHP + "/booklist/draft/create";
	public static String URL_BOOKLIST_REPLENISH_MORE = URL_BASE_PHP + "/booklist/supplement/list";
	public static String URL_BOOKLIST_REPLENISH2_MORE = URL_BASE_PHP + "/booklist/supplement2/list";
	public static String URL_BOOKLIST_REPLENISH2_DETELE = URL_BASE_PHP + "/booklist/supplement2/delete";
	public static String URL_BOOKLIST_REPLENISH2_DOLIKE = URL_BASE_PHP + "/booklist/supplement2/like";
	public static String URL_COMMENT_LIST = URL_BASE_PHP + "/booklist/comment/list";
	public static String URL_COMMENT_DETAIL = URL_BASE_PHP + "/booklist/comment/detail";
	public static String URL_COMMENT_DETAIL_REPLY = URL_BASE_PHP + "/booklist/comment/replies";
	public static String URL_COMMENT_SUBMIT_REPLY = URL_BASE_PHP + "/booklist/comment/submit";
	public static String URL_COMMENT_DO_LIKE = URL_BASE_PHP + "/booklist/comment/like";
	public static String URL_COMMENT_DO_DETELE = URL_BASE_PHP + "/booklist/comment/delete";
	public static String URL_GET_DOWN_ONE_BOOK_INFO = URL_BASE_PHP + "/store/book/info?bid=";
	public static String URL_GET_BOOK_CLASSFY_V721 = URL_BASE_PHP + "/guide/category/books?";
	/** The reader's recommendations, its "more books" page, a book's forum and its chapter pack order page. */
	public static String URL_REC_BOOK = URL_BASE_PHP + "/store/rec/books";
	public static String URL_MORE_BOOK_NEW = URL_BASE_PHP + "/store/rec/more?from=read";
	public static String URL_BOOK_BBS = URL_BASE_PHP_WEB_ROOT + "/bbs/book?bid=";
	public static String URL_BOOK_PURCHASE = URL_BASE_PHP + "/book/purchase";
	public static String URL_PACKORDER = URL_BASE_PHP + "/store/order/pack?act=show";
	/** Where the reader goes online when it closes; empty when nowhere. */
	public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";
	public static String URL_BOOK_REPORT = URL_BASE_PHP_WEB_ROOT + "/store/book/report";
	public static String URL_BOOK_REWARD = URL_BASE_PHP_WEB_ROOT + "/store/book/reward?bid=";
	/** A book's new-chapter notice: read, or set (with set=0/1). */
	public static String URL_GET_UPDATE_NOTIFY = URL_BASE_PHP + "/book/update/notify?act=get";
	public static String URL_CHANGE_UPDATE_NOTIFY = URL_BASE_PHP + "/book/update/notify?act=set";
	public static String URL_VOICE_COVER = URL_BASE_PHP + "/store/cover?bid=";
	public static String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/store/cover?type=0&bid=";
	public static String URL_BOOK_FILE_DOWNLOAD = URL_BASE_PHP + "/store/book/file?bid=";
	public static String URL_CHAP_FILE_DOWNLOAD = URL_CHAP_BASE + "/store/chapter/file?bid=";
	/** The fee (preview) page of a chapter: + bookId + "&cp=" + chapter. */
	public static String URL_CHAP_FEE_PREVIEW = URL_CHAP_BASE + "/store/chapter/fee?bid=";
	public static String URL_PRAISE_IDEA = URL_BASE_PHP + "/idea/praise";
	/** The page of another reader's idea (remark id, circle id, book id, encoded unique) and of one's own (book id, encoded unique). */
	public static String URL_IDEA_OTHER_DETAIL = URL_BASE_PHP_WEB_ROOT + "/idea/detail?remarkId=%s&circleId=%s&bid=%s&unique=%s";
	public static String URL_IDEA_OWNER_DETAIL = URL_BASE_PHP_WEB_ROOT + "/idea/mine?bid=%s&unique=%s";
	/** All ideas on one place of a book (book id, place id, group of the highlight). */
	/** A word looked up in one of the dictionaries the highlight menu offers (source: baike, iciba, youdao; the word). */
	public static String URL_DICT_SEARCH = URL_BASE_PHP_WEB_ROOT + "/dict/search?src=%s&word=%s";
	public static String URL_IDEA_NOTE_LIST = URL_BASE_PHP_WEB_ROOT + "/idea/list?bid=%s&id=%s&groupId=%s";
	public static String URL_SHARE_NOTE_CHECK = URL_SHARE_BASE + "/share/note/check";
	public static String URL_BOOKSHELF_DOWNLOAD = URL_BASE_CLOUD + "/shelf/download";
	public static String URL_BOOKSHELF_UPLOAD = URL_BASE_CLOUD + "/shelf/upload";
	public static String URL_BOOKSHELF_SEND_BOOK = URL_BASE_PHP + "/shelf/recommend/books";
	public static String URL_BACKUP_UPLOAD = URL_BASE_CLOUD + "/backup/upload";
	public static String URL_GET_CLOUD_INFO = URL_BASE_CLOUD + "/cloud/info";
	public static String URL_GET_CLOUD_BOOK_SHELF_INFO = URL_BASE_CLOUD + "/cloud/shelf";
	public static String URL_GET_FILE_DOWNLOAD_SIGN = URL_BASE_CLOUD + "/cloud/file/download_sign?";
	public static String URL_GET_FILE_UPLOAD_SIGN = URL_BASE_CLOUD + "/cloud/file/upload_sign?";
	public static String URL_UPLOAD_BOOK_TO_CLOUD = URL_BASE_CLOUD + "/cloud/file/upload";
	public static String URL_CLOUD_DELBOOK = URL_BASE_CLOUD + "/cloud/book/del";
	public static String URL_CLOUD_DELRESERVE = URL_BASE_CLOUD + "/cloud/reserve/del";
	public static String URL_CLOUD_NOTEBOOK_DEL = URL_BASE_CLOUD + "/cloud/notebook/del";
	public static String URL_CLOUD_DEL_ALBUM = URL_BASE_CLOUD + "/cloud/album/del";
	public static String URL_VERSION = URL_BASE_CLOUD + "/cloud/notes/version";
	public static String URL_CLOUD_NOTES_UPLOAD = URL_BASE_CLOUD + "/cloud/notes/upload";
	public static String URL_BOOKSHELF_DOWNLOAD_BOOK = URL_BASE_CLOUD + "/cloud/book/command?bookId=";
	public static String URL_RETAIN_INFO = URL_BASE_PHP + "/shelf/retain";
	public static String URL_APP_LAUNCH_REPORT = URL_SYS_BASE + "/app/launch";
	public static String URL_SYS_INIT = URL_SYS_BASE + "/app/init";
	public static String URL_GET_ANCHOR_LIVE = URL_BASE_PHP + "/live/anchor";
	/** A book's recommendation package: of the delivery channel, and of a magazine (parameters follow). */
	public static String URL_CPS_BOOK_RECOMEND = URL_BASE_PHP + "/recommend/cps?";
	public static String URL_MAGAZINE_BOOK_RECOMEND = URL_BASE_PHP + "/recommend/magazine?";
	public static String URL_LIVING_STREAMER_STATUS = URL_BASE_PHP + "/live/room/status?roomId=";
	public static String URL_GET_SEARCH_KEYS = URL_BASE_PHP + "/search/keys";
	public static String URL_UPLOAD_READ_TIME = URL_BASE_PHP + "/read/time/upload";
	public static String URL_ACCOUNT_AUTH = URL_UC_HTTPS_BASE + "/account/auth?v=1";
	public static String URL_ACCOUNT_PCODE_GET = URL_UC_HTTPS_BASE + "/account/pcode";
	public static String URL_ACCOUNT_PHONENUM_LOGIN = URL_UC_HTTPS_BASE + "/account/login/phone";
	public static String URL_ACCOUNT_FAST_LOGIN = URL_UC_HTTPS_BASE + "/account/login/fast";
	public static String URL_ACCOUNT_PWD_LOGIN = URL_UC_HTTPS_BASE + "/account/login/password";
	public static String URL_ACCOUNT_AUTHCODE_LOGIN = URL_UC_HTTPS_BASE + "/account/login/authcode";
	public static String URL_ACCOUNT_PWD_CHANGE_PWD = URL_UC_HTTPS_BASE + "/account/password/change";
	public static String URL_ACCOUNT_PWD_CHANGE_SID = URL_UC_HTTPS_BASE + "/account/password/set";
	public static String URL_ACCOUNT_PASSWORD_REST = URL_UC_HTTPS_BASE + "/account/password/reset";
	public static String URL_ACCOUNT_QR_LOGIN = URL_UC_HTTPS_BASE + "/account/qrlogin";
	public static String URL_ACCOUNT_USER_INFO = URL_UC_HTTPS_BASE + "/account/info?";
	public static String URL_ACCOUNT_PHONE_CHECK = URL_UC_HTTPS_BASE + "/account/phone/check?";
	public static String URL_ACCOUNT_AUTHOPEN_CODE = URL_UC_HTTPS_BASE + "/account/open/code";
	public static String URL_ACCOUNT_AUTHOPEN_TOKEN = URL_UC_HTTPS_BASE + "/account/open/token";
	public static String URL_PRIVACY = URL_BASE_PHP_WEB_ROOT + "/page/privacy";
	public static String URL_AGREEMENT = URL_BASE_PHP_WEB_ROOT + "/page/agreement";
	public static String URL_PRIVACY_LIKAN = URL_BASE_PHP_WEB_ROOT + "/page/privacy_likan";
	public static String URL_AGREEMENT_LIKAN = URL_BASE_PHP_WEB_ROOT + "/page/agreement_likan";
	public static String URL_PRIVACY_FREE15 = URL_BASE_PHP_WEB_ROOT + "/page/privacy_free15";
	public static String URL_AGREEMENT15 = URL_BASE_PHP_WEB_ROOT + "/page/agreement_free15";
	public static String URL_PRIVACY_LOGIN_FREE15 = URL_BASE_PHP_WEB_ROOT + "/page/privacy_login_free15";
	public static String URL_UNBIND_PAGE = URL_BASE_PHP_WEB_ROOT + "/page/unbind";
	public static String URL_MANOR_GAME_FORTUNE = URL_BASE_PHP + "/manor/fortune?value=";
	public static String URL_CARTOON_DANMU_COUNT = URL_BASE_PHP + "/cartoon/danmu/count?";
	public static String URL_CARTOON_DANMU = URL_BASE_PHP + "/cartoon/danmu/list?";
	public static String URL_CARTOON_DANMU_PUBLISH = URL_BASE_PHP + "/cartoon/danmu/publish?";
	public static String URL_CARTOON_ORDER_CREATEBATCH = URL_BASE_PHP + "/cartoon/order/createBatch?act=show";
	public static String URL_MORE_BOOK = URL_BASE_PHP + "/store/rec/more?from=read&bid=";
	/** The reader's requests: bought chapters, chapter packs, serialized EPUB resources, error reports, circle counts. */
	public static String URL_CHAP_ASSET = URL_BASE_PHP + "/store/chapter/asset?";
	public static String URL_EBK3_KEY_DOWNLOAD = URL_CHAP_BASE + "/store/chapter/pack?bid=";
	public static String URL_EPUB_PUB_RES_DOWNLOAD = URL_CHAP_BASE + "/store/epub/pubres?v=1";
	public static String URL_FIND_ERROR = URL_BASE_PHP + "/store/book/find_error";
	public static String URL_CIRCLE_RECENT_COUNT = URL_BASE_PHP + "/circle/recent_count?v=1";
	public static String URL_CIRCLE_INFO = URL_BASE_PHP + "/circle/info?v=1";
	/** The shelf header: sign entry, sign data, digests and read time, rec-book text, sign pages. */
	public static String URL_BOOKSHELF_SIGN = URL_BASE_PHP + "/shelf/sign/entry?";
	public static String URL_SIGN_DATA = URL_BASE_PHP + "/shelf/sign/data";
	public static String URL_BOOKSHELF_DIGEST_READTIME = URL_BASE_PHP + "/shelf/digest/list";
	public static String URL_REC_BOOK_DESC = URL_BASE_PHP + "/shelf/rec/desc?";
	public static String URL_SIGN_JUMP_DEFAULT = URL_BASE_PHP_WEB_ROOT + "/zycl/newsign/index";
	public static String URL_FREE_MODE_SIGN_JUMP_DEFAULT = URL_BASE_PHP_WEB_ROOT + "/zycl/newtask/index";

	/** Where the app asks whether a newer version of itself is there. */
	public static String getUpdateURl() {
		return URL_BASE_PHP + "/app/update";
	}

	private static String join(String url, String params) {
		if (TextUtils.isEmpty(params)) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + params;
		}
		return url.endsWith("?") || url.endsWith("&") ? url + params : url + "&" + params;
	}

	/** The device and account parameters every request carries, without a signature. */
	public static String appendURLParamNoSign(String url) {
		if (url == null) {
			return null;
		}
		return join(url, Device.getUrlParam() + "&usr=" + Uri.encode(Account.getInstance().getUserName()));
	}

	/** The device parameters a registration carries (there is no user yet). */
	public static String apendURLParamInRegister(String url) {
		return url == null ? null : join(url, Device.getUrlParam());
	}

	/** The url less the parameters that change from one request to the next (timestamp, sign). */
	public static String toConversion(String url) {
		return url == null ? "" : url.replaceAll("([?&])(timestamp|sign)=[^&#]*", "$1").replaceAll("[?&]+$|&(?=&)", "");
	}

	/** The common parameters and a signature over the whole query. */
	public static String appendURLParam(String url) {
		if (url == null) {
			return null;
		}
		String full = appendURLParamNoSign(url);
		return full + "&sign=" + MD5.md5(full.substring(full.indexOf('?') + 1));
	}

	/**
	 * Adds params (encoded) and the common parameters, and signs all of them: the sign is the
	 * MD5 of every key=value pair in key order.
	 */
	public static String getSignAllParamsUrl(String url, Map<String, String> params) {
		TreeMap<String, String> all = new TreeMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		all.put("usr", Account.getInstance().getUserName());
		StringBuilder query = new StringBuilder();
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			String value = e.getValue() == null ? "" : e.getValue();
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(e.getKey()).append('=').append(Uri.encode(value));
			signed.append(e.getKey()).append('=').append(value);
		}
		query.append("&sign=").append(MD5.md5(signed.toString()));
		return join(join(url, Device.getUrlParam()), query.toString());
	}

	/** Sets key to value in the url's query, replacing a value it has. */
	public static String replaceUrlParam(String url, String key, String value) {
		if (url == null || key == null) {
			return url;
		}
		String encoded = Uri.encode(value == null ? "" : value);
		String regex = "([?&])" + java.util.regex.Pattern.quote(key) + "=[^&#]*";
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(url);
		if (m.find()) {
			return url.substring(0, m.start()) + m.group(1) + key + "=" + encoded + url.substring(m.end());
		}
		return join(url, key + "=" + encoded);
	}
}
