/*
 * Keeps the signed-in user's id, email, PIN and creation time in shared preferences and calls the
 * account endpoints. register, signIn and signInAndPullRecords each run a background task that
 * posts a multipart form, joins the reply, and returns null for success or an error string.
 * onPostExecute then passes the User built in the background, plus records for sign-in, to the
 * listener. None of these three stores the user; only setUser does. requestPIN and updatePIN
 * delegate to APIManager and map its three outcomes onto the listener.
 */
package com.welvirex.dearfutureself.classes;

import android.content.Context;

import com.welvirex.dearfutureself.api.APIManager;
import com.welvirex.dearfutureself.api.Interface.RequestPINResponse;
import com.welvirex.dearfutureself.api.Interface.UpdatePINResponse;
import com.welvirex.dearfutureself.constants.API;
import com.welvirex.dearfutureself.interfaces.OnRegisterNewUserListener;
import com.welvirex.dearfutureself.interfaces.OnRequestPINListener;
import com.welvirex.dearfutureself.interfaces.OnSignInListener;
import com.welvirex.dearfutureself.interfaces.OnUpdatingPINListener;
import com.welvirex.dearfutureself.models.Record;
import com.welvirex.dearfutureself.models.User;
import com.welvirex.dearfutureself.parsers.RecordsParser;
import com.welvirex.dearfutureself.parsers.UsersParser;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserHelper extends SharedPreferencesHelper {
    private static final String charset = "UTF-8";

    public UserHelper(Context context) {
        super(context);
    }

    /**
     * These constants are the preference keys and also the form field names sent in register and
     * the sign-in calls. Renaming one changes both the stored data and the request.
     */
    private static final String USER_ID = "userId";
    private static final String USER_EMAIL = "email";
    private static final String USER_PASSWORD = "password";
    private static final String USER_DATE_CREATED = "dateCreated";

    public User getUser() {
        User user = new User();

        // Missing values default to empty strings and 0, so a user that was never set has an empty
        // id and an epoch creation date.
        user.setUserID(readString(USER_ID, ""));
        user.setEmail(readString(USER_EMAIL, ""));
        user.setKey(readString(USER_PASSWORD, ""));
        user.setDateCreated(new Date(readLong(USER_DATE_CREATED, 0)));

        return user;
    }

    public void setUser(User user) {
        saveString(USER_ID, user.getUserID());
        saveString(USER_EMAIL, user.getEmail());
        saveString(USER_PASSWORD, user.getKey());
        // A null creation date is skipped, leaving whatever time was stored before.
        if (user.getDateCreated() != null) {
            saveLong(USER_DATE_CREATED, user.getDateCreated().getTime());
        }
    }

    public boolean isSetupUser() {
        boolean setup = true;
        User user = getUser();
        // Setup is decided only by the stored id; email and PIN are not checked.
        if (user.getUserID().isEmpty()) {
            setup = false;
        }
        return setup;
    }

    public void signOut() {
        // Resets every field to the defaults getUser falls back to, so isSetupUser returns false
        // afterwards.
        saveString(USER_ID, "");
        saveString(USER_EMAIL, "");
        saveString(USER_PASSWORD, "");
        saveLong(USER_DATE_CREATED, 0);
    }

    public void register(Context context, final String email, final String pin,
                         final OnRegisterNewUserListener listener) {
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "",
                false, new YELAsyncTasks.OnSimpleAysncTask() {

                    // Set in onDoInBackground only when registration succeeds; on failure it stays
                    // null and only the error is used.
                    User user;
                    String url = API.API_REGISTER;

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public String onDoInBackground(String... voids) {

                        try {

                            YELDataUploader multipart =
                                    new YELDataUploader(url, charset,
                                            new YELDataUploader.OnUpload() {
                                                @Override
                                                public void onProgress(int progress) {

                                                }
                                            });

                            // Register user
                            String userId = YELTools.GenerateUniqueUID();

                            // The id is generated on the device and sent with the form. The email
                            // is lowercased for the request, while the User built below keeps it
                            // as typed.
                            multipart.addFormField(USER_ID, userId);
                            multipart.addFormField(USER_EMAIL, email.toLowerCase());
                            multipart.addFormField(USER_PASSWORD, pin);

                            List<String> response = multipart.finish();

                            String result = "";
                            for (int i = 0; i < response.size(); i++) {
                                result += response.get(i);
                            }

                            // Matches "Error" anywhere in the reply, while the sign-in calls match
                            // "Error:" with a colon.
                            if (result.contains("Error")) {
                                return result; //Error
                            }

                            // An empty response means success
                            if (result.length() == 0) {
                                // The creation date comes from the device clock at success. A
                                // non-empty reply without "Error" skips this block and is returned
                                // as is, so onPostExecute reports it through onFailed.
                                try {
                                    user = new User();
                                    user.setUserID(userId);
                                    user.setEmail(email);
                                    user.setKey(pin);
                                    user.setDateCreated(new Date());
                                    result = null;
                                } catch (Exception e) {
                                    result = e.getMessage();
                                }
                            }

                            return result;

                        } catch (IOException e) {
                            return e.getMessage();
                        }
                    }

                    @Override
                    public void onPostExecute(String error) {
                        if (error == null) {
                            listener.onSuccessful(user);
                        } else {
                            listener.onFailed(error);
                        }
                    }
                });
    }

    public void signIn(Context context, final String email, final String pin,
                         final OnSignInListener listener) {
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "",
                false, new YELAsyncTasks.OnSimpleAysncTask() {

                    User user;
                    ArrayList<Record> records;
                    String url = API.API_SIGNIN;

                    @Override
                    public void onPreExecute() {
                        // Fresh objects are made for each call, but the listener receives them
                        // only on success.
                        user = new User();
                        records = new ArrayList<>();
                    }

                    @Override
                    public String onDoInBackground(String... voids) {

                        try {

                            YELDataUploader multipart =
                                    new YELDataUploader(url, charset,
                                            new YELDataUploader.OnUpload() {
                                                @Override
                                                public void onProgress(int progress) {

                                                }
                                            });

                            multipart.addFormField(USER_EMAIL, email.toLowerCase());
                            multipart.addFormField(USER_PASSWORD, pin);

                            List<String> response = multipart.finish();

                            String result = "";
                            for (int i = 0; i < response.size(); i++) {
                                result += response.get(i);
                            }

                            // Only "Error:" with a colon marks a server error here. The same reply
                            // text then goes to both RecordsParser and UsersParser, so it must
                            // carry the records and the user id together.
                            if (result.contains("Error:")) {
                                return result; //Error
                            }

                            RecordsParser recordsParser = new RecordsParser(result);
                            records = recordsParser.getRecords();

                            UsersParser usersParser = new UsersParser(result);

                            // Any exception from getUserId becomes the failure message, and the
                            // records parsed above are then not delivered.
                            try {
                                String userId = usersParser.getUserId();
                                user.setUserID(userId);
                                user.setEmail(email);
                                user.setKey(pin);
                                // The creation date is the sign-in time on this device, not a
                                // value from the reply.
                                user.setDateCreated(new Date());
                                return null;
                            } catch (Exception e) {
                                return e.getMessage();
                            }

                        } catch (IOException e) {
                            return e.getMessage();
                        }
                    }

                    @Override
                    public void onPostExecute(String error) {
                        if (error == null) {
                            listener.onSuccessful(user, records);
                        } else {
                            listener.onFailed(error);
                        }
                    }
                });
    }

    public void requestPIN(Context context, String email, final OnRequestPINListener onRequestPINListener){
        APIManager.requestPIN(context, email, new RequestPINResponse() {
            @Override
            public void onSuccess(String message) {
                // The server's message is dropped; only success is reported.
                onRequestPINListener.onSuccessful();
            }

            @Override
            public void onUnSuccessful(String code) {
                // An unsuccessful response passes its code as the failure text, while an exception
                // passes its message.
                onRequestPINListener.onFailed(code);
            }

            @Override
            public void OnFailed(Exception e) {
                onRequestPINListener.onFailed(e.getMessage());
            }
        });
    }

    public void updatePIN(Context context, String email, final String pin, final OnUpdatingPINListener onUpdatingPINListener){
        APIManager.updatePIN(context, email, pin, new UpdatePINResponse() {
            @Override
            public void onSuccess(String message) {
                // The new PIN is saved before the listener runs, so getUser inside onSuccessful
                // already sees it. On either failure path the stored PIN stays unchanged.
                saveString(USER_PASSWORD, pin);

                onUpdatingPINListener.onSuccessful();
            }

            @Override
            public void onUnSuccessful(String code) {
                onUpdatingPINListener.onFailed(code);
            }

            @Override
            public void OnFailed(Exception e) {
                onUpdatingPINListener.onFailed(e.getMessage());
            }
        });
    }

    /**
     * Same form, parsing and result handling as signIn; only the endpoint differs.
     */
    public void signInAndPullRecords(Context context, final String email, final String pin,
                       final OnSignInListener listener) {
        YELAsyncTasks.executeSimpleAsyncTask(context, "", "",
                false, new YELAsyncTasks.OnSimpleAysncTask() {

                    User user;
                    ArrayList<Record> records;
                    String url = API.API_SIGNIN_AND_PULL_RECORDS;

                    @Override
                    public void onPreExecute() {
                        user = new User();
                        records = new ArrayList<>();
                    }

                    @Override
                    public String onDoInBackground(String... voids) {

                        try {

                            YELDataUploader multipart =
                                    new YELDataUploader(url, charset,
                                            new YELDataUploader.OnUpload() {
                                                @Override
                                                public void onProgress(int progress) {

                                                }
                                            });

                            multipart.addFormField(USER_EMAIL, email.toLowerCase());
                            multipart.addFormField(USER_PASSWORD, pin);

                            List<String> response = multipart.finish();

                            String result = "";
                            for (int i = 0; i < response.size(); i++) {
                                result += response.get(i);
                            }

                            if (result.contains("Error:")) {
                                return result; //Error
                            }

                            RecordsParser recordsParser = new RecordsParser(result);
                            records = recordsParser.getRecords();

                            UsersParser usersParser = new UsersParser(result);

                            try {
                                String userId = usersParser.getUserId();
                                user.setUserID(userId);
                                user.setEmail(email);
                                user.setKey(pin);
                                user.setDateCreated(new Date());
                                return null;
                            } catch (Exception e) {
                                return e.getMessage();
                            }

                        } catch (IOException e) {
                            return e.getMessage();
                        }
                    }

                    @Override
                    public void onPostExecute(String error) {
                        if (error == null) {
                            listener.onSuccessful(user, records);
                        } else {
                            listener.onFailed(error);
                        }
                    }
                });
    }

}
