/*
 * Requests the cloud record of one named book through the inherited send() and onResponse(),
 * without reading any local progress. The entry carries no marks or notes, only one fixed digest
 * string for all three lists. booksById stays empty, so the restore has no local progress to
 * merge.
 */
package app.cloud;

import java.util.LinkedHashMap;

import app.model.ReadingProgress;
import app.model.SyncRequestBody;
import util.StringUtil;

public class RestoreSingleRequest extends RestoreRequest {

	public String bookId;

	public RestoreSingleRequest(String bookId, String token, String url,
			String username) {
		super(token, url, username);
		this.bookId = bookId;
	}

	@Override
	public void execute() {
		// An empty id sends nothing and fires no callback.
		if (StringUtil.isEmpty(bookId)) {
			return;
		}

		booksById = new LinkedHashMap<String, ReadingProgress>();

		try {
			SyncRequestBody body = new SyncRequestBody();
			body.userName = this.username;
			body.token = token;

			SyncRequestBody.SyncBookEntry book = new SyncRequestBody.SyncBookEntry();
			book.bookId = bookId;

			book.marksMd5 = "670b14728ad9902aecba32e22fa4f6bd";

			book.notesMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			book.scaleNotesMd5 = "670b14728ad9902aecba32e22fa4f6bd";

			body.book = book;

			send(body.getJSONObject().toString());
		} catch (Exception e) {
		}
	}
}
