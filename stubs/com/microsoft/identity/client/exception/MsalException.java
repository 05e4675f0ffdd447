// Stand-in for MSAL (com.microsoft.identity.client.exception.MsalException): the base of the sign-in errors.
package com.microsoft.identity.client.exception;

/**
 * Lacks MSAL's constructor taking a cause.
 */
public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
