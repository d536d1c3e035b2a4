/*
 * Names the platforms a LoginCallback reports a result for.
 */
package com.brivarel.shop.login;

public enum SharePlatform {
    FACEBOOK, TWITTER, GOOGLE
}
