/*
 * Declares the server endpoints for Retrofit; each path is relative to the base URL from
 * ApiClient, and each reply is parsed into the named model and delivered as an Observable.
 */
package com.ixtanix.bixin.interfaces;

import com.example.dengxiaoqing.hydrologyweather.Model.APPVersion;
import com.example.dengxiaoqing.hydrologyweather.Model.BindingModel;
import com.example.dengxiaoqing.hydrologyweather.Model.PhoneCodeModel;
import com.example.dengxiaoqing.hydrologyweather.Model.ReportModel;
import com.example.dengxiaoqing.hydrologyweather.Model.UserModel;
import com.example.dengxiaoqing.hydrologyweather.Model.VerifyModel;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @GET("TzApp/user/info")
    Observable<UserModel> getUserInfo(@Query("requestKey") String requestKey);

    @POST("TzApp/user/bindInviteCode")
    Observable<BindingModel> bindInviteCode(@Query("code") String code, @Query("requestKey") String requestKey);

    @POST("TzApp/user/phoneLogin")
    Observable<UserModel> phoneLogin(@Query("deviceId") String deviceId);

    @POST("TzApp/sms/send")
    Observable<VerifyModel> sendVerifyCode(@Query("phone") String phone);

    @GET("TzApp/sms/status")
    Observable<VerifyModel> querySmsStatus(@Query("phone") String phone);

    /**
     * Phone, code and device id all travel as query parameters of one request.
     */
    @POST("TzApp/sms/check")
    Observable<PhoneCodeModel> checkVerifyCode(@Query("phone") String phone, @Query("code") String code, @Query("deviceId") String deviceId);

    /**
     * MainActivity.checkAppVersion reads only the version of the first record in this reply.
     */
    @GET("TzApp/app/version")
    Observable<APPVersion> getAppVersion();

    @GET("TzApp/report/latest")
    Observable<ReportModel> getLatestReport();
}
