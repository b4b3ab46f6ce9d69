package com.vellelor.iReader.Service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.UserData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 问服务器连载书有没有更新：type 0 查 intent 中的一本（bookname、file），type 1 查书架上全部连载书（类型 15）。
 * 查完广播 com.vellelor.iReader.online.check.book.update.change。
 */
public class CheckOnlineUpdateService extends IntentService {
	private static final Set<String> sUpdated = Collections.synchronizedSet(new HashSet<String>());

	public CheckOnlineUpdateService() {
		super("CheckOnlineUpdateService");
	}

	/** 这本书（文件路径）查到过更新 */
	public static boolean hasUpdate(final String file) {
		return sUpdated.contains(file);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final OkHttpClient client = new OkHttpClient();
		if (intent.getIntExtra("type", 0) == 0) {
			check(client, intent.getStringExtra("bookname"), intent.getStringExtra("file"));
		} else {
			final UserData ud = UserData.getInstance();
			ud.initSettings(getApplicationContext(), false);
			for (final BookInfo b : ud.bookDatabase.listBooks("file_type=?", new String[] { "15" })) {
				check(client, b.title, b.path);
			}
		}
		sendBroadcast(new Intent("com.vellelor.iReader.online.check.book.update.change"));
	}

	/** 服务器答 1 为有更新 */
	private static void check(final OkHttpClient client, final String name, final String file) {
		final String url = URL.URL_BASE_PHP + "/online/book/update?name=" + Uri.encode(name);
		try (Response resp = client.newCall(new Request.Builder().url(url).build()).execute()) {
			if (resp.isSuccessful() && "1".equals(resp.body().string().trim())) {
				sUpdated.add(file);
			}
		} catch (final Exception e) {
			// 没有网络时这次不查
		}
	}
}
