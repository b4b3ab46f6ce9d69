/*
 * Sends the local reading progress for lastSyncTime to the sync endpoint and turns the reply into
 * a restored BookRecord. execute() builds a SyncRequestBody from a ReadingProgress, remembers that
 * progress in booksById, and send() posts the encoded body. onResponse then passes booksById and
 * the response to RestoredBook.restore. RestoreSingleRequest reuses send() and onResponse() with
 * its own body.
 */
package app.cloud;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.model.BookRecord;
import app.model.ReadingProgress;
import app.model.SyncRequestBody;
import app.util.BytesDecoder;
import util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class RestoreRequest extends BaseRequest {

	public long lastSyncTime;
	public LayoutCore layoutCore;
	/**
	 * Local progress keyed by book id. RestoredBook.restore reads it when merging the reply, so it
	 * must be filled in execute() before the response arrives; each execute() starts it afresh.
	 */
	public LinkedHashMap<String, ReadingProgress> booksById;

	public RestoreRequest(LayoutCore layoutCore, long lastTime, String token,
			String url, String username) {
		super(null, url, username, token);
		this.lastSyncTime = lastTime;
		this.layoutCore = layoutCore;
	}

	/**
	 * This form leaves lastSyncTime at 0 and layoutCore null; it serves the subclasses that build
	 * their own request.
	 */
	public RestoreRequest(String token, String url, String username) {
		super(null, url, username, token);
	}

	@Override
	public void execute() {

		booksById = new LinkedHashMap<String, ReadingProgress>();

		try {
			SyncRequestBody body = new SyncRequestBody();
			body.userName = this.username;
			body.token = token;

			// 阅读进度信息
			ReadingProgress progress = new ReadingProgress(lastSyncTime);
			// When the progress is not valid, the body goes out with no book entry and booksById
			// stays empty.
			if (progress.isValid()) {
				SyncRequestBody.SyncBookEntry book = new SyncRequestBody.SyncBookEntry();
				book.bookId = String.valueOf(progress.bookId);

				book.marks = progress.getMarks();
				book.notes = progress.getNotes();
				book.scaleNotes = progress.getScaleNotes();

				// 生成MD5
				book.marksMd5 = MD5.getMD5(book.toJson(book.marks).toString());
				book.notesMd5 = MD5.getMD5(book.toJson(book.notes).toString());
				book.scaleNotesMd5 = MD5.getMD5(book.toJson(book.scaleNotes).toString());

				body.book = book;

				booksById.put(progress.bookId, progress);
			}

			// Any exception while building the body is swallowed by the catch below: nothing is
			// sent and no callback fires.
			String json = body.getJSONObject().toString();
			LOG.D("Cloud", "Restore:" + json);
			send(json);
		} catch (Exception e) {
		}
	}

	public void send(String json) {
		// An empty body sends nothing and reports nothing.
		if (StringUtil.isEmpty(json)) {
			return;
		}

		byte[] v = null;
		try {
			v = json.getBytes("UTF-8");
			v = BytesDecoder.encode(v);

			httpRequest.setListener(new HttpEventListener() {

				@Override
				public void onHttpEvent(HttpEvent event, int what, Object result) {
					// 0 为请求失败，5、6 为返回数据
					switch (what) {
					case HttpEvent.EVENT_STRING:
					case HttpEvent.EVENT_BYTES: {
						onResponse(result);
					}
						break;
					case HttpEvent.EVENT_ERROR: {
						if (listener != null) {
							listener.onFail(what);
						}

					}
					}
				}

			});

			httpRequest.postBytes(url, v);
		} catch (Exception e) {
		}
	}

	/**
	 * A stale response is dropped. A status other than "0", a missing "res" or a missing
	 * "res.bookbase" calls notifyFailure(0). A "fromType" of "ebk" sets isNetRestore. Parse errors
	 * are logged and call notifyFailure(0). Success passes a one-element list.
	 */
	public void onResponse(Object obj) {

		if (!isRequestCurrent()) {
			return;
		}

		try {
			byte[] data = BytesDecoder.decode((byte[]) obj);
			String json = new String(data, "UTF-8");

			LOG.D("Cloud", "Restore onFinish:" + json);
			JSONObject jsonRt = new JSONObject(json);
			// 0返回正确的数据
			String status = jsonRt.optString("status", "");
			if (!status.equals("0")) {
				notifyFailure(0);
				return;
			}

			BookRecord book = null;

			ArrayList<BookRecord> books = new ArrayList<BookRecord>();

			JSONObject opJson = jsonRt.optJSONObject("res");

			String fromType = jsonRt.optString("fromType");
			boolean isNetRestore = "ebk".equals(fromType);

			if (opJson == null || opJson.optJSONObject("bookbase") == null) {
				notifyFailure(0);
				return;
			}

			RestoredBook restoringBook = new RestoredBook();
			restoringBook.restore(booksById, opJson, isNetRestore, layoutCore);

			book = restoringBook.book;
			books.add(book);

			if (listener != null) {
				listener.onSuccess(books);
			}
		} catch (Exception e) {
			LOG.e(e);
			notifyFailure(0);
		}

	}

	/**
	 * Public so that subclasses can report failures through the same path; SortedBookListRequest
	 * overrides it.
	 */
	public void notifyFailure(int code) {

		if (listener != null) {
			listener.onFail(code);
		}
	}
}
