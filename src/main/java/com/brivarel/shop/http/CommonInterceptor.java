package com.brivarel.shop.http;

import android.content.Context;
import android.os.Build;

import com.brivarel.shop.utils.Utils;

import java.io.IOException;

import okhttp3.af;
import okhttp3.ah;
import okhttp3.y;
import okhttp3.z;

public class CommonInterceptor implements z {


    public String os_system;
    public String os_version;
    public String app_version;
    public String app_channel;
    public String app_name;
    public String timestamp;
    public String sys_imei;
    public String sys_mac;
    public String sys_idfa;
    public String sys_network;
    public String access_token;
    public String sign;
    public Context context;

    /**
     * The context is kept for the interceptor's lifetime and passed to Utils on every request. It
     * is not checked for null here.
     */
    public CommonInterceptor(Context context) {
        this.context=context;
    }

    @Override
    public ah intercept(z.a_2 chain) throws IOException {
        af request = chain.a();
        // The same fixed set of name/value pairs is attached to every request. Utils values are
        // read again on each call, so network type and channel reflect the moment of sending.
        y.a_2 builder = request.j().o()
                .f(request.j().J())
                .k(request.j().M())
                .a("os_system", "android")
                .a("os_version", Build.VERSION.RELEASE)
                .a("app_version", Utils.getVersionName(context))
                .a("app_channel", Utils.getChannel(context,"UMENG_CHANNEL"))
                .a("app_name", Utils.getPackageName(context))
                .a("sys_imei", Utils.getIMEI(context))
                .a("sys_mac", "mac")
                .a("sys_idfa", "sys_idfa")
                .a("sys_network", Utils.getNetworkType(context))
                .a("timestamp", String.valueOf(System.currentTimeMillis()))
                .a("sign", "sign")
                .a("access_token", "access_token");
        return chain.a(request.c()
                .a(request.k(), request.m())
                .b(builder
                        .j()).
                        i());
    }
}
