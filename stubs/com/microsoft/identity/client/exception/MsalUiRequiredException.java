// Stand-in for MSAL (com.microsoft.identity.client.exception.MsalUiRequiredException): no token without an interactive sign-in.
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {
    public MsalUiRequiredException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
