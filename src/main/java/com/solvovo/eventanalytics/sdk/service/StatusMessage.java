/*
 * Mutable pair of an integer status code and a message text, with plain getters and setters.
 */
package com.solvovo.eventanalytics.sdk.service;

public class StatusMessage
{
    /**
     * Both fields are package-visible, so code in this package can change them without using the
     * setters.
     */
    int    code;
    String message;

    public StatusMessage(int code, String message)
    {
        this.code    = code;
        this.message = message;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return this.message;
    }
}
