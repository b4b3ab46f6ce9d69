package app.http;

import java.io.IOException;

public class HttpException extends IOException {
    public int code = -1;
    public Throwable wrapped;

    public int getCode() {
        return code;
    }

    public Throwable getWrapped() {
        return wrapped;
    }

    public HttpException(int code){
        this.code = code;
    }
    public HttpException(String message, int code){
        super(message);
        this.code = code;
    }
    public HttpException(String message){
        super(message);
    }

    public HttpException(){}

    public HttpException(int code, Throwable inner) {
        this.code = code;
        this.wrapped = inner;
    }
}
