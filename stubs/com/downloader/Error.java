package com.downloader;

/** Part of the stand-in for PRDownloader (not served): a small working replacement with only the called members. A failed download: a server answer (code and message) or a connection failure. */
public class Error {
    private boolean serverError;
    private boolean connectionError;
    private int responseCode;
    private String serverErrorMessage;
    private Throwable connectionException;

    public static Error server(int responseCode, String message) {
        Error error = new Error();
        error.serverError = true;
        error.responseCode = responseCode;
        error.serverErrorMessage = message;
        return error;
    }

    public static Error connection(Throwable cause) {
        Error error = new Error();
        error.connectionError = true;
        error.connectionException = cause;
        error.serverErrorMessage = String.valueOf(cause);
        return error;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}
