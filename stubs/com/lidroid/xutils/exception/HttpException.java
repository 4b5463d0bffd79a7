package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException: why a request failed. The code is the HTTP status of a
 * non-2xx reply, or 0 when no reply came (refused connection, I/O error).
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
