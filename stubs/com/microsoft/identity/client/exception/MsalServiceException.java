// Stand-in for MSAL (com.microsoft.identity.client.exception.MsalServiceException): an error returned by the identity service.
package com.microsoft.identity.client.exception;

/**
 * Lacks MSAL's getHttpStatusCode.
 */
public class MsalServiceException extends MsalException {
    public MsalServiceException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
