package com.torbedor.iReader.cache.base;

/**
 * Why an image could not be loaded: the download or the decoding failed.
 */
public class ErrorVolley extends Exception {

    public ErrorVolley(String message) {
        super(message);
    }

    public ErrorVolley(Throwable cause) {
        super(cause);
    }
}
