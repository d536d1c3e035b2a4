/*
 * Adds a fixed set of device and app query parameters to every request that passes through this
 * OkHttp interceptor. intercept takes the incoming request and rebuilds its URL with the scheme
 * and host copied from it, plus the extra parameters. It then forwards a copy of the request to
 * chain.proceed. The only state it reads is the Context given to the constructor. Every value is
 * computed again on each call, so each request gets its own timestamp.
 */
package com.brivarel.shop.http;

import android.content.Context;
import android.os.Build;

import com.brivarel.shop.utils.Utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonInterceptor implements Interceptor {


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
     * The Context is kept for the Utils lookups that intercept makes on each request.
     */
    public CommonInterceptor(Context context) {
        this.context=context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // addQueryParameter appends rather than replaces, so a URL that already carries, say,
        // os_system ends up with two os_system entries. The timestamp is System.currentTimeMillis,
        // in milliseconds since the epoch.
        HttpUrl.Builder builder = request.url().newBuilder()
                .scheme(request.url().scheme())
                .host(request.url().host())
                .addQueryParameter("os_system", "android")
                .addQueryParameter("os_version", Build.VERSION.RELEASE)
                .addQueryParameter("app_version", Utils.getVersionName(context))
                .addQueryParameter("app_channel", Utils.getChannel(context,"UMENG_CHANNEL"))
                .addQueryParameter("app_name", Utils.getPackageName(context))
                .addQueryParameter("sys_imei", Utils.getIMEI(context))
                .addQueryParameter("sys_mac", "mac")
                .addQueryParameter("sys_idfa", "sys_idfa")
                .addQueryParameter("sys_network", Utils.getNetworkType(context))
                .addQueryParameter("timestamp", String.valueOf(System.currentTimeMillis()))
                .addQueryParameter("sign", "sign")
                .addQueryParameter("access_token", "access_token");
        // Method and body are copied so that a POST keeps its body; newBuilder keeps the headers,
        // and only the URL changes.
        return chain.proceed(request.newBuilder()
                .method(request.method(), request.body())
                .url(builder
                        .build()).
                        build());
    }
}
