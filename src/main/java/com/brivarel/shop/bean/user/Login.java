/*
 * Holds a sign-in reply: the account id and its access token.
 */
package com.brivarel.shop.bean.user;

import com.brivarel.shop.bean.base.Base;

public class Login extends Base {
    public Data data;

    public static class Data {
        public String id;
        public String accessToken;
    }
}
