package com.torbedor.iReader.share.sina;

/**
 * The one who asked for an authorization (kept with it in AuthConfig).
 */
public interface AuthListener {
}
