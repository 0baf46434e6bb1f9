/*
 * Declares the six form-encoded POST endpoints. Each one is named by a script path that is
 * resolved against the base URL of the Retrofit client creating the proxy. Every argument becomes
 * one url-encoded form field under the given name.
 */
package com.welvirex.dearfutureself.api.Interface;

import com.welvirex.dearfutureself.api.models.RecordInfoModel;
import com.welvirex.dearfutureself.api.models.RecordsModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIInterface {

    @FormUrlEncoded
    @POST("request_pin_1.0.1.php")
    Call<String> requestPIN(
            @Field("email") String email);

    /**
     * The PIN is sent under the field name password, not pin.
     */
    @FormUrlEncoded
    @POST("update_pin_1.0.1.php")
    Call<String> updatePIN(
            @Field("email") String email,
            @Field("password") String pin);

    /**
     * limit is sent as its decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("request_records_1.0.1.php")
    Call<List<RecordsModel>> requestRecords(
            @Field("extractDateTime") String date,
            @Field("limit") int limit);

    @FormUrlEncoded
    @POST("request_info_1.0.1.php")
    Call<RecordInfoModel> requestInfo(
            @Field("userID") String userID,
            @Field("recordUid") String recordUid);

    @FormUrlEncoded
    @POST("update_favorite_1.0.1.php")
    Call<RecordInfoModel> updateFavorite(
            @Field("userID") String userID,
            @Field("recordUid") String recordUid);

    @FormUrlEncoded
    @POST("remove_favorite_1.0.1.php")
    Call<RecordInfoModel> removeFavorite(
            @Field("userID") String userID,
            @Field("recordUid") String recordUid);
}
