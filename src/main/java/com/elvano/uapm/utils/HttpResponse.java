/*
 * A mutable result holder. Setters record the status code, the raw text, the message text and an
 * error flag, and getMessage is the read accessor shown.
 */
package com.elvano.uapm.utils;

/**
 * What HttpUtil read back: the status code, the response text and whether it failed.
 */
public class HttpResponse {

    private int statusCode;

    /**
     * The raw text and the message text are kept in separate fields; getMessage returns only
     * responseMsg.
     */
    private String sourceData;

    private String responseMsg;

    private boolean error;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * The response text; null when no answer was read.
     */
    public String getMessage() {
        return responseMsg;
    }
}
