/*
 * Gson shape of the getChatTypes reply: the Base fields plus chat entries, each with type, url,
 * tips, time, phones and content.
 */
package com.brivarel.shop.bean;

import com.brivarel.shop.bean.base.Base;

import java.util.List;

public class ChatBeans extends Base {
    public List<Data> data;

    public static class Data {
        public int type;
        public String url;
        public boolean showTips;
        public String tips;
        public String time;
        public List<String> phone;
        public String content;
    }
}
