/*
 * Holds an update's url, version and the local file path that UpdateDialog installs from.
 */
package com.brivarel.shop.bean;

public class UpdateApp {

    public static class DataBean {
        public String url;
        public String version;
        public String saveFileName;
    }
}
