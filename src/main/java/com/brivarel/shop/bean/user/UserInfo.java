/*
 * Holds the user's profile: contact fields, whether a password is set, and the country as an
 * address entry. LogisticsData is a separate pair of time strings with a message.
 */
package com.brivarel.shop.bean.user;

import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.view.address.model.AddressData;

public class UserInfo extends Base {
    public UserBean data;

    public static class UserBean {
        public String avatar;
        public String username;
        public String qq;
        public String mobile;
        public String email;
        public boolean hasPassword;
        public AddressData.AddressInfo country;
    }

    public static class LogisticsData {
        public String time1;
        public String time2;
        public String msg;
    }
}
