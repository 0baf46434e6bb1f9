/*
 * Wraps each server endpoint in a static call that takes a Context, the form arguments and a
 * listener object, and returns nothing, so the listener is the only way results reach the caller.
 * A call first checks Tools for connectivity. It then builds an APIInterface proxy from the
 * Retrofit client inherited from APIHelper and queues the request. When the reply arrives, it
 * sorts the HTTP outcome into a success, an unsuccessful message or a failure.
 */
package com.welvirex.dearfutureself.api;

import android.content.Context;

import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.api.Interface.RemoveFavoriteResponse;
import com.welvirex.dearfutureself.api.Interface.RequestInformationResponse;
import com.welvirex.dearfutureself.api.Interface.RequestPINResponse;
import com.welvirex.dearfutureself.api.Interface.RequestRecordsResponse;
import com.welvirex.dearfutureself.api.Interface.APIInterface;
import com.welvirex.dearfutureself.api.Interface.UpdateFavoriteResponse;
import com.welvirex.dearfutureself.api.Interface.UpdatePINResponse;
import com.welvirex.dearfutureself.api.models.RecordInfoModel;
import com.welvirex.dearfutureself.api.models.RecordsModel;
import com.welvirex.dearfutureself.classes.Tools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static wrappers around the APIInterface endpoints. Each method checks connectivity first, then
 * queues the request, and reports back through exactly one of the listener's three methods.
 */
public class APIManager extends APIHelper {

    /**
     * Asks the server for a PIN tied to the email and passes the body string to onSuccess without
     * parsing it. Because Retrofit's body() is null for non-2xx replies, a reply such as a 404
     * reaches onSuccess with a null result.
     */
    public static void requestPIN(final Context context, String email, final RequestPINResponse response) {

        // The check runs before any request is built, so an offline caller gets onUnSuccessful at
        // once, on the calling thread, with a localized message.
        if(!Tools.isConnectedToInternet(context)) {
            response.onUnSuccessful(context.getString(R.string.msg_error_no_internet_connection));
            return;
        }

        // A fresh APIInterface proxy is created on every call from the client that getClient
        // returns.
        Retrofit retrofit = getClient();
        APIInterface service = retrofit.create(APIInterface.class);

        Call<String> call = service.requestPIN(email);

        // enqueue runs the request asynchronously, so this method returns before any listener
        // method fires.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> apiResponse) {
                try {

                    // Status 500 sends its HTTP status message to onUnSuccessful and the body is
                    // not read.
                    if (apiResponse.code() == 500) {
                        response.onUnSuccessful(apiResponse.message());
                        return;
                    }

                    // Status 501 is thrown instead, so the catch below turns it into OnFailed with
                    // the status message as the exception text; 500 and 501 thus reach different
                    // listener methods.
                    if (apiResponse.code() == 501)
                        throw new Exception(apiResponse.message());

                    String result = apiResponse.body();

                    response.onSuccess(result);

                } catch (Exception e) {
                    response.OnFailed(e);
                }
            }

            // onFailure covers transport and conversion errors where no usable HTTP response
            // exists; the Throwable is wrapped so the listener always receives an Exception.
            @Override
            public void onFailure(Call call, Throwable t) {
                response.OnFailed(new Exception(t));
            }
        });
    }

    /**
     * Sends the email and new PIN and reports the server's string reply, with the same routing as
     * requestPIN: 500 goes to onUnSuccessful, 501 to OnFailed, and any other code to onSuccess
     * with the body as-is.
     */
    public static void updatePIN(final Context context, String email, String pin, final UpdatePINResponse response) {

        if(!Tools.isConnectedToInternet(context)) {
            response.onUnSuccessful(context.getString(R.string.msg_error_no_internet_connection));
            return;
        }

        Retrofit retrofit = getClient();
        APIInterface service = retrofit.create(APIInterface.class);

        Call<String> call = service.updatePIN(email, pin);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> apiResponse) {
                try {

                    if (apiResponse.code() == 500) {
                        response.onUnSuccessful(apiResponse.message());
                        return;
                    }

                    if (apiResponse.code() == 501)
                        throw new Exception(apiResponse.message());

                    String result = apiResponse.body();

                    response.onSuccess(result);

                } catch (Exception e) {
                    response.OnFailed(e);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                response.OnFailed(new Exception(t));
            }
        });
    }

    /**
     * Sends date and limit as form fields and delivers the decoded list of RecordsModel.
     */
    public static void requestRecords(final Context context, Date date, int limit, final RequestRecordsResponse response) {

        if(!Tools.isConnectedToInternet(context)) {
            response.onUnSuccessful(context.getString(R.string.msg_error_no_internet_connection));
            return;
        }

        // Form fields carry text, so the Date is first turned into an SQLite date-time string.
        String dateTime = YELUtilsSQLite.DateToSQLiteDateTimeString(date);

        Retrofit retrofit = getClient();
        APIInterface service = retrofit.create(APIInterface.class);

        Call<List<RecordsModel>> call = service.requestRecords(dateTime, limit);

        call.enqueue(new Callback<List<RecordsModel>>() {
            @Override
            public void onResponse(Call<List<RecordsModel>> call, Response<List<RecordsModel>> apiResponse) {
                try {

                    if (apiResponse.code() == 500) {
                        response.onUnSuccessful(apiResponse.message());
                        return;
                    }

                    if (apiResponse.code() == 501)
                        throw new Exception(apiResponse.message());

                    List<RecordsModel> result = apiResponse.body();

                    // An absent body, for instance from a 404, becomes an empty list, so onSuccess
                    // always gets a non-null list, which callers cannot tell apart from an empty
                    // reply.
                    if(result == null) result = new ArrayList<>();

                    response.onSuccess(result);

                } catch (Exception e) {
                    response.OnFailed(e);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                response.OnFailed(new Exception(t));
            }
        });
    }

    /**
     * Looks up a RecordInfoModel for the given user and record uid.
     */
    public static void requestInformation(final Context context, String userID, String recordUid, final RequestInformationResponse response) {

        if(!Tools.isConnectedToInternet(context)) {
            response.onUnSuccessful(context.getString(R.string.msg_error_no_internet_connection));
            return;
        }

        Retrofit retrofit = getClient();
        APIInterface service = retrofit.create(APIInterface.class);

        Call<RecordInfoModel> call = service.requestInfo(userID, recordUid);

        call.enqueue(new Callback<RecordInfoModel>() {
            @Override
            public void onResponse(Call<RecordInfoModel> call, Response<RecordInfoModel> apiResponse) {
                try {

                    if (apiResponse.code() == 500) {
                        response.onUnSuccessful(apiResponse.message());
                        return;
                    }

                    if (apiResponse.code() == 501)
                        throw new Exception(apiResponse.message());

                    RecordInfoModel result = apiResponse.body();

                    // A missing body is replaced with a default model: uid null, favoriteTotal 0
                    // and favoriteSelected 0, so isFavoriteSelected() reads false.
                    if(result == null) result = new RecordInfoModel();

                    response.onSuccess(result);

                } catch (Exception e) {
                    response.OnFailed(e);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                response.OnFailed(new Exception(t));
            }
        });
    }

    /**
     * Posts the user and record uid to the favorite-update endpoint and passes on the model the
     * server returns, with the same status routing and null-body default as requestInformation.
     */
    public static void updateFavorite(final Context context, String userID, String recordUid, final UpdateFavoriteResponse response) {

        if(!Tools.isConnectedToInternet(context)) {
            response.onUnSuccessful(context.getString(R.string.msg_error_no_internet_connection));
            return;
        }

        Retrofit retrofit = getClient();
        APIInterface service = retrofit.create(APIInterface.class);

        Call<RecordInfoModel> call = service.updateFavorite(userID, recordUid);

        call.enqueue(new Callback<RecordInfoModel>() {
            @Override
            public void onResponse(Call<RecordInfoModel> call, Response<RecordInfoModel> apiResponse) {
                try {

                    if (apiResponse.code() == 500) {
                        response.onUnSuccessful(apiResponse.message());
                        return;
                    }

                    if (apiResponse.code() == 501)
                        throw new Exception(apiResponse.message());

                    RecordInfoModel result = apiResponse.body();

                    if(result == null) result = new RecordInfoModel();

                    response.onSuccess(result);

                } catch (Exception e) {
                    response.OnFailed(e);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                response.OnFailed(new Exception(t));
            }
        });
    }

    /**
     * Counterpart of updateFavorite on the remove endpoint; its reply is likewise a
     * RecordInfoModel, defaulted when the body is absent.
     */
    public static void removeFavorite(final Context context, String userID, String recordUid, final RemoveFavoriteResponse response) {

        if(!Tools.isConnectedToInternet(context)) {
            response.onUnSuccessful(context.getString(R.string.msg_error_no_internet_connection));
            return;
        }

        Retrofit retrofit = getClient();
        APIInterface service = retrofit.create(APIInterface.class);

        Call<RecordInfoModel> call = service.removeFavorite(userID, recordUid);

        call.enqueue(new Callback<RecordInfoModel>() {
            @Override
            public void onResponse(Call<RecordInfoModel> call, Response<RecordInfoModel> apiResponse) {
                try {

                    if (apiResponse.code() == 500) {
                        response.onUnSuccessful(apiResponse.message());
                        return;
                    }

                    if (apiResponse.code() == 501)
                        throw new Exception(apiResponse.message());

                    RecordInfoModel result = apiResponse.body();

                    if(result == null) result = new RecordInfoModel();

                    response.onSuccess(result);

                } catch (Exception e) {
                    response.OnFailed(e);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                response.OnFailed(new Exception(t));
            }
        });
    }

}
