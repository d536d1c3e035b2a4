/*
 * Response model holding a list of entries, each with id, name, callingCode and icon strings.
 */
package com.brivarel.shop.view.address.model;

import com.brivarel.shop.bean.base.Base;

import java.util.List;

public class AddressData extends Base {
    public List<AddressInfo> data;

    public static class AddressInfo {
        public String id;
        public String name;
        public String callingCode;
        public String icon;
    }
}
