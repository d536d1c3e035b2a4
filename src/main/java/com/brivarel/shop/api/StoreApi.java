/*
 * Retrofit interface for the shop server, together with one lazily built shared instance.
 * getInstance builds an OkHttpClient with CommonInterceptor and a Retrofit with the base URL from
 * store_api_url, RxJava observables and Gson parsing, then caches the proxy in Holder.api. Every
 * method posts to the path of the same name. Most send url-encoded fields, while uploadReceipt
 * sends a multipart body. The returned observables are cold, so no request leaves until a caller
 * subscribes. The callers here subscribe on an IO thread and observe on the main thread.
 */
package com.brivarel.shop.api;

import android.content.Context;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.ChatBeans;
import com.brivarel.shop.bean.MessageBean;
import com.brivarel.shop.bean.OrderBeans;
import com.brivarel.shop.bean.PaymentData;
import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.ReBackOrders;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.bean.order.CancelOrderDetailBean;
import com.brivarel.shop.bean.order.Order;
import com.brivarel.shop.bean.order.OrderData;
import com.brivarel.shop.bean.order.OrderDetails;
import com.brivarel.shop.bean.user.Login;
import com.brivarel.shop.bean.user.UserInfo;
import com.brivarel.shop.bean.user.UserVerifyCode;
import com.brivarel.shop.bean.whatsappoff.whatsAppOff;
import com.brivarel.shop.http.CommonInterceptor;
import com.brivarel.shop.view.address.model.AddressData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import rx.Observable;

/**
 * The shop server's calls. Each one posts the caller's map as a form; the common parameters are
 * added by CommonInterceptor.
 */
public interface StoreApi {

    static StoreApi getInstance(Context context) {
        // The lock on Holder.class stops two threads from building two clients at once; every call
        // takes the lock, even after the build.
        synchronized (Holder.class) {
            if (Holder.api == null) {
                // The application context is used so the cached client holds no activity; the
                // context passed on later calls is ignored.
                Context app = context.getApplicationContext();
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new CommonInterceptor(app))
                        .build();
                // Retrofit requires this base URL to end in "/" or build throws; paths such as
                // tradeDetail resolve relative to it.
                Holder.api = new Retrofit.Builder()
                        .baseUrl(app.getString(R.string.store_api_url))
                        .client(client)
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(StoreApi.class);
            }
            return Holder.api;
        }
    }

    /**
     * A nested class holds the cache because interface fields are implicitly static final and
     * could not be assigned later.
     */
    final class Holder {
        /**
         * Null until the first getInstance call, and never reset after that.
         */
        static StoreApi api;
    }

    /**
     * Parsed into OrderDetails; the logistics screen reads data.trade.status from it to decide the
     * finished state.
     */
    @FormUrlEncoded @POST("tradeDetail")
    Observable<OrderDetails> tradeDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("getBankUrgent")
    Observable<Base> getBankUrgent(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("confirmTrade")
    Observable<Base> confirmTrade(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("tradeCancel")
    Observable<BaseBean<CancelOrderDetailBean>> tradeCancel(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("reOrder")
    Observable<OrderBeans> reOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("getChatTypes")
    Observable<ChatBeans> getChatTypes(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("whatsAppOff")
    Observable<whatsAppOff> whatsAppOff(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("userResetPassword")
    Observable<Login> userResetPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("userVerifyCode")
    Observable<Base> userVerifyCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("userEmailVerifyCode")
    Observable<UserVerifyCode> userEmailVerifyCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("updateUserNickname")
    Observable<Base> updateUserNickname(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("updateUserQQ")
    Observable<Base> updateUserQQ(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("updateUserMobile")
    Observable<Base> updateUserMobile(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("updateUserPassword")
    Observable<Login> updateUserPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("userInfo")
    Observable<UserInfo> userInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("tradeList")
    Observable<Order> tradeList(@FieldMap Map<String, String> params);

    /**
     * Retrofit hands this full generic return type to Gson, so the nested list type inside
     * BaseBean is parsed correctly.
     */
    @FormUrlEncoded @POST("tradeLogistics")
    Observable<BaseBean<List<UserInfo.LogisticsData>>> tradeLogistics(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("countryList")
    Observable<AddressData> countryList(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("rebackOrders")
    Observable<BaseBean<ReBackOrders>> rebackOrders(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("tradePayInfo")
    Observable<OrderData> tradePayInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("paymentMethods")
    Observable<PaymentData> paymentMethods(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("switchMerge")
    Observable<Base> switchMerge(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("selectCoupon")
    Observable<Base> selectCoupon(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("payParams")
    Observable<BaseBean<Map<String, String>>> payParams(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("payResult")
    Observable<Base> payResult(@FieldMap Map<String, String> params);

    @Multipart @POST("uploadReceipt")
    Observable<Base> uploadReceipt(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @FormUrlEncoded @POST("messageNum")
    Observable<MessageBean> messageNum(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("commentTrade")
    Observable<Base> commentTrade(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("cartList")
    Observable<BaseBean<List<Product>>> cartList(@FieldMap Map<String, String> params);
}
