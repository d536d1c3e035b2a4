/*
 * Reports a sign-in result per platform, with a code and either the user or the error.
 */
package com.brivarel.shop.login;

public interface LoginCallback {
    void success(SharePlatform platform, int code, ShareUser user);

    void failure(SharePlatform platform, int code, Exception e);
}
