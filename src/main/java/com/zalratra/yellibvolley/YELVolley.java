/*
 * Wraps a Volley request queue, reached through a YELAppController built from the given context,
 * in one-call helpers for GET and POST requests that return JSON objects, JSON arrays or strings,
 * for loading images and for reading or clearing the response cache. The request helpers follow
 * one path: build the request with callbacks that forward to the caller's listener, optionally
 * show a ProgressDialog whose cancellation cancels the request, then enqueue it. The progress
 * flag, message and cancellable setting are instance state; message and cancellable are read when
 * a request starts, the flag both then and when its callbacks dismiss the dialog. Results and
 * errors reach callers through the nested listener interfaces.
 */
package com.zalratra.yellibvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YELVolley {

    /**
     * Used both to build the controller and to create each ProgressDialog; showing a dialog needs
     * a context that can host a window, such as an Activity.
     */
    Context mContext;
    static final String DEBUG_TAG = "SFVolley";

    /**
     * Read twice per request: when it is sent, to decide whether to show the dialog, and in each
     * callback, to decide whether to dismiss it.
     */
    boolean mEnableProgressbar;
    String mDialogMessage = "Loading...";
    boolean mCancellable = false;
    /**
     * Each YELVolley builds its own controller from the context, and every request, image load and
     * cache call goes through it.
     */
    YELAppController mController;

    /**
     * Starts with the progress dialog off; the default message and a non-cancellable dialog apply
     * until the setters change them.
     */
    public YELVolley (Context context) {
        mContext = context;
        mEnableProgressbar = false;
        mController = new YELAppController(mContext);
    }

    public YELVolley (Context context, boolean isEnable) {
        mContext = context;
        mEnableProgressbar = isEnable;
        mController = new YELAppController(mContext);
    }

    /**
     * Sends a GET that expects a JSON object and hands the parsed object or the error to the
     * listener; the null argument means the request carries no body.
     */
    public void JASONRequest(final String url, final OnSFVolleyResponseListener listener) {

        // Created on every call, even with the flag off, but shown and dismissed only while the
        // flag is on.
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listener.OnResponse(response);
                        if(mEnableProgressbar) {
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        });

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            // With cancellable true the back key closes the dialog and runs the cancel listener
            // below; touching outside never closes it.
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling tells Volley not to deliver this request's response or error, so
                    // neither listener method runs after the user backs out.
                    jsonObjReq.cancel();
                }
            });
            pDialog.show();
        }

        // Handed to the controller with the tag json_obj_req, the same tag that Put and PutHeaders
        // pass.
        mController.addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Sends a GET, the method this JsonArrayRequest constructor uses, expecting a top-level JSON
     * array; a reply that does not parse as an array arrives as an error.
     */
    public void JASONArrayRequest(String url, final OnSFVolleyArrayResponseListener listener) {

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        listener.OnResponse(response);
                        if(mEnableProgressbar) {
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        });

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    req.cancel();
                }
            });
            pDialog.show();
        }

        mController.addToRequestQueue(req, "json_array_req");
    }

    /**
     * Plain GET whose reply body is delivered as a string, decoded with the charset from the
     * response headers.
     */
    public void Get(String url, final OnSFVolleyResponseStringListener listener) {

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.OnResponse(response);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        });

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    strReq.cancel();
                }
            });
            pDialog.show();
        }

        mController.addToRequestQueue(strReq, "string_req");
    }

    /**
     * Sends a POST whose params travel as a form-encoded body, with the reply parsed as a JSON
     * object.
     */
    public void Put(String url, final Map<String, String> params, final OnSFVolleyResponseListener listener) {

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                listener.OnResponse(response);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }) {

            /**
             * Passing some request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Replaces the application/json type JsonRequest would declare, so the server
                // reads the body as a form; getParamsEncoding is UTF-8 unless overridden.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            /**
             * JsonRequest sends only its JSON body, so the parameters are form-encoded here, as
             * Request.getBody does.
             */
            @Override
            public byte[] getBody() {
                Map<String, String> form = getParams();
                // A null or empty map sends no body at all rather than an empty string.
                if (form == null || form.isEmpty()) {
                    return null;
                }
                Uri.Builder body = new Uri.Builder();
                // Uri.Builder percent-encodes each key and value, so a map of name to "a b" and id
                // to "7" becomes name=a%20b&id=7, in the map's iteration order.
                for (Map.Entry<String, String> param : form.entrySet()) {
                    body.appendQueryParameter(param.getKey(), param.getValue());
                }
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the charset named in the content type.
                return body.build().getEncodedQuery().getBytes();
            }
        };

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    jsonObjReq.cancel();
                }
            });
            pDialog.show();
        }

        mController.addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * POSTs with no body and sends params as HTTP headers, not form fields; the reply is parsed as
     * a JSON object.
     */
    public void PutHeaders(String url, final HashMap<String, String> params, final OnSFVolleyResponseListener listener) {

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                listener.OnResponse(response);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return params;
            }

        };

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    jsonObjReq.cancel();
                }
            });
            pDialog.show();
        }

        mController.addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * NetworkImageView fetches through the controller's image loader and tracks the URL itself,
     * dropping a pending load when a different URL is set.
     */
    public void LoadImageInNetWorkImageView(NetworkImageView imageView, String url) {
        imageView.setImageUrl(url, mController.getImageLoader());
    }

    public void LoadImageInImageView(final ImageView imageView, String url, final OnSFVolleyLoadImageViewListener listener) {
        // ImageLoader can call onResponse twice: at once, with a null bitmap on a cache miss, and
        // again when the download finishes.
        mController.getImageLoader().get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // The null check skips that first cache-miss call, so the view keeps its current
                // image until real pixels arrive; the listener still sees both calls.
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                }
                listener.onResponse(response, isImmediate);
            }
        });
    }

    public void LoadImageInImageViewWithPlaceHolders(ImageView imageView, String url, final int defaultImages, final int errorImages) {
        // Volley's stock listener shows defaultImages while loading and errorImages on failure;
        // passing 0 for either leaves the view unchanged in that case.
        mController.getImageLoader().get(url, ImageLoader.getImageListener(
                imageView, defaultImages, errorImages));
    }

    /**
     * Reads only the queue's cache and never touches the network; the key matches what Volley
     * stores for a plain GET of the same URL.
     */
    public void LoadingRequestFromCache(String url, final OnSFVolleyLoadingRequestFromCacheListener listener) {

        Cache.Entry entry = mController.getRequestQueue().getCache().get(url);
        if(entry != null) {
            try {
                // Decodes the stored response bytes as UTF-8, whatever charset the server
                // declared, and passes the text to the listener.
                String data = new String(entry.data, "UTF-8");
                listener.onResponse(data);
            } catch (UnsupportedEncodingException e) {
                listener.onErrorResponse(e.getMessage());
            }
        } else {
            // A missing entry is reported through onErrorResponse with a fixed message, never as a
            // null response.
            listener.onErrorResponse("Cached response doesn't exists.");
        }
    }

    public void InvalidateCache(String url) {
        // fullExpire true zeroes both TTLs, so the next request for this key refetches instead of
        // first serving the stale copy.
        mController.getRequestQueue().getCache().invalidate(url, true);
    }

    public void RemoveCache(String url) {
        // Deletes only this URL's entry; other cached responses stay.
        mController.getRequestQueue().getCache().remove(url);
    }

    public void RemoveAllCache() {
        // Empties every entry in the queue's cache.
        mController.getRequestQueue().getCache().clear();
    }

    public void CancelSingleRequest() {
        // Cancels every request in the queue tagged feed_request.
        mController.getRequestQueue().cancelAll("feed_request");
    }

    /**
     * GET like Get, but the request reports its priority to Volley, which serves higher-priority
     * requests first among those waiting in the queue.
     */
    public void RequestPriority(String url, final Request.Priority priority, final OnSFVolleyRequestPriorityListener listener) {

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listener.OnResponse(response);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }) {

            @Override
            public Request.Priority getPriority() {
                // Volley may call getPriority several times while ordering the queue, so this hook
                // can fire more than once; its int result is ignored.
                listener.getPriority(priority);
                return priority;
            }

        };

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    strReq.cancel();
                }
            });
            pDialog.show();
        }

        mController.addToRequestQueue(strReq, "string_req");
    }

    // TBD
    public void TestCancelAllRequest() {}

    /**
     * Affects dialogs for requests started afterwards and the dismissal check in callbacks of
     * requests already in flight.
     */
    public void EnableProgressbar() {
        mEnableProgressbar = true;
    }

    public void DisableProgressbar() {
        mEnableProgressbar = false;
    }

    /**
     * Used as the dialog text for requests started after this call.
     */
    public void setLoadingMessage(String message)    {
        mDialogMessage = message;
    }

    /**
     * True lets the back key close the dialog and cancel its request; read only when a request
     * starts.
     */
    public void setCancellable(boolean cancellable) {
        mCancellable = cancellable;
    }

    /**
     * Sends the bitmap as a Base64 JPEG string inside a form POST, alongside the caller's other
     * params, and delivers the reply as a string.
     */
    public void uploadImage(final Bitmap bitmap, String url, final String imageFieldName, final Map <String, String> params, final OnSFVolleyResponseStringListener listener) {
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 90 of 100 trades some detail for size; the compression runs on the calling
        // thread before the request is queued.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT inserts a line break every 76 characters; the form encoding escapes those
        // along with the other unsafe characters.
        final String encodedString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        // The controller's queue, without a tag, so cancelling by tag never reaches this request.
        RequestQueue queue = mController.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Here the dialog is dismissed before the listener runs, the reverse of
                        // the other helpers.
                        if(mEnableProgressbar) {
                            pDialog.dismiss();
                        }
                        listener.OnResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
                listener.onErrorResponse(error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Writes the image into the caller's own map, so afterwards it also holds
                // imageFieldName; a read-only map would throw here.
                params.put(imageFieldName, encodedString);
                return params;
            }
        };

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    stringRequest.cancel();
                }
            });
            pDialog.show();
        }

        // A 30 s timeout, so a stalled upload ends in an error. Backoff doubles it for the retry.
        int socketTimeout = 30000;//30 seconds
        // With the library's single default retry and multiplier 1, attempts wait 30 s then 60 s,
        // so a dead connection errors after about 90 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Form POST of params with a string reply; it keeps Volley's default retry policy, unlike
     * uploadImage.
     */
    public void Post(String url, final Map <String, String> params, final OnSFVolleyResponseStringListener listener) {
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        // The controller's queue, without a tag, so cancelling by tag never reaches this request.
        RequestQueue queue = mController.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        listener.OnResponse(response);
                        if(mEnableProgressbar) {
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                if(mEnableProgressbar) {
                    pDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the body; a null or empty map sends no body.
                return params;
            }
        };

        if(mEnableProgressbar) {
            pDialog.setMessage(mDialogMessage);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(mCancellable);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    stringRequest.cancel();
                }
            });
            pDialog.show();
        }
        queue.add(stringRequest);
    }

    /**
     * Callbacks for the helpers that parse a JSON object; exactly one method runs per request
     * unless it is cancelled.
     */
    public interface OnSFVolleyResponseListener {

        void OnResponse(JSONObject response);
        void onErrorResponse(VolleyError error);
    }

    /**
     * Callbacks for the string-returning helpers Get, Post and uploadImage.
     */
    public interface OnSFVolleyResponseStringListener {

        void OnResponse(String response);
        void onErrorResponse(VolleyError error);
    }

    /**
     * Callbacks for JASONArrayRequest.
     */
    public interface OnSFVolleyArrayResponseListener {

        void OnResponse(JSONArray response);
        void onErrorResponse(VolleyError error);
    }

    /**
     * isImmediate is the flag forwarded from ImageLoader.
     */
    public interface OnSFVolleyLoadImageViewListener {

        void onResponse(ImageLoader.ImageContainer response, boolean isImmediate);
        void onErrorResponse(VolleyError error);
    }

    /**
     * Cache lookups report failures as plain text messages rather than a VolleyError, since no
     * network request is made.
     */
    public interface OnSFVolleyLoadingRequestFromCacheListener {
        void onResponse(String data);
        void onErrorResponse(String errorMsg);
    }

    /**
     * Callbacks for RequestPriority; getPriority is told the priority Volley reads, and its return
     * value is not used.
     */
    public interface OnSFVolleyRequestPriorityListener {

        void OnResponse(String response);
        void onErrorResponse(VolleyError error);
        int getPriority(Request.Priority priority);
    }
}
