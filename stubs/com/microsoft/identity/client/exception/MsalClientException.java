// Stand-in for MSAL (com.microsoft.identity.client.exception.MsalClientException): an error found on the device.
package com.microsoft.identity.client.exception;

/**
 * Lacks MSAL's error code constants.
 */
public class MsalClientException extends MsalException {
    public MsalClientException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
