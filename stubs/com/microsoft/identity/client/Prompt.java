// Stand-in for MSAL (com.microsoft.identity.client.Prompt): the prompt behaviour of an interactive sign-in.
package com.microsoft.identity.client;

/**
 * MSAL also has SELECT_ACCOUNT and CONSENT.
 */
public enum Prompt {
    LOGIN
}
