/*
 * Holds seven server error codes as string constants whose values repeat the digits in their
 * names.
 */
package account.login;

/**
 * 错误码常量
 */
public class ErrorCodes {
	public static final String errorCode700000 = "700000";
	public static final String errorCode700001 = "700001";
	public static final String errorCode700002 = "700002";
	public static final String errorCode600000 = "600000";
	public static final String errorCode600001 = "600001";
	public static final String errorCode600002 = "600002";
	public static final String errorCode600011 = "600011";
}
