package app.cloud;

import app.http.HttpRequest;

import java.util.ArrayList;

/**
 * A cloud request: its books, address, user and token, its exchange and who hears the answer.
 * Subclasses send in execute() or in start(); a cancelled request drops late answers.
 */
public abstract class BaseRequest {

	/** The answer: the records read, or the failure code. */
	public interface ResultListener {
		void onSuccess(ArrayList<?> records);

		void onFail(int code);
	}

	public ArrayList<Long> bookIds;
	public String url;
	public String username;
	public String token;
	public HttpRequest httpRequest = new HttpRequest();
	public ResultListener listener;
	private volatile boolean cancelled;

	public BaseRequest(ArrayList<Long> bookIds, String url, String username, String token) {
		this.bookIds = bookIds;
		this.url = url;
		this.username = username;
		this.token = token;
	}

	public void start() {
		cancelled = false;
		execute();
	}

	public void execute() {
		start();
	}

	public void cancel() {
		cancelled = true;
		httpRequest.cancel();
	}

	public boolean isValid() {
		return !cancelled;
	}

	public boolean isRequestCurrent() {
		return !cancelled;
	}
}
