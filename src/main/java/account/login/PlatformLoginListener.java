package account.login;

/** Hears a partner sign-in step (OpenTokenLoader): the result, the server code, the data and an extra value. */
public interface PlatformLoginListener {
	void onLoginResult(boolean success, int code, Object data, Object extra);
}
