/*
 * Sends the app's server requests through HttpDataConn: server info, connect and disconnect,
 * orders and receipts, user and device lookups, ad time, the push token and a review. Every method
 * first calls HttpDataConn.getPrepare on the caller's thread. It then starts a worker thread that
 * builds OkHttp headers and calls one HTTP verb with an endpoint name. Most headers carry the
 * device id read from the User singleton at send time. No state is kept between calls, so any
 * number of requests may be in flight at once, and replies arrive in no fixed order.
 */
package com.gm.ultraspeed.httpUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gm.ultraspeed.entity.User;

import okhttp3.Headers;

import org.json.JSONObject;

/**
 * Each call prepares HttpDataConn, runs the request on a new thread, and returns true at once; the
 * return value says nothing about the outcome. Results go back through Handler messages, where
 * error_code "103", or a request or reply that can't be read, selects the first what code and any
 * other reply selects the second with the raw response body.
 */
public class ConnectUtil {
    /**
     * Issues a GET to "server" with only the device id. It reports 261 on failure and 262 with the
     * body on success.
     */
    public static boolean getServerInfo(final Context context, final Handler getServerHandler) {
        // This runs before the worker starts, so the preparation is done before the request is
        // made.
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    // The device id is read on the worker thread, so it reflects User at send
                    // time, not at call time.
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doGet("server", headers, 0, 0L);
                    // Text before the first "{" is skipped. A reply with no "{" makes indexOf
                    // return -1, and substring then throws; the catch below reports it as an error.
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    // optString gives "" rather than null for a missing key, so only an explicit
                    // "103" selects the error code, and a reply with any other error_code is
                    // passed on as success. Example: the body
                    // ok{"error_code":"103","error_description":"x"} is parsed from index 2, and
                    // the handler gets 261 with obj "x".
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = getServerHandler.obtainMessage(261, jsonObject.optString("error_description"));
                        getServerHandler.sendMessage(msg);
                    } else {
                        Message msg = getServerHandler.obtainMessage(262, result);
                        getServerHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This path sends 261 with no obj, so a handler reading obj for 261 must
                    // accept null. It covers a failed request, a reply with no "{" and JSON that
                    // can't be parsed.
                    getServerHandler.sendEmptyMessage(261);
                }
            }
        }).start();
        return true;
    }


    /**
     * POSTs the chosen server's id, port and pass, with the device id, to "server". It reports 263
     * on failure and 264 with the body on success.
     */
    public static boolean sendConnected(final Context context, final Handler sendOKHandler, final String server_pass, final String server_port, final String server_id) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    headerBuilder.add("server_id", server_id);
                    headerBuilder.add("server_port", server_port);
                    headerBuilder.add("server_pass",  server_pass);
                    Headers headers = headerBuilder.build();
                    // The half-second pause runs before the POST, so every connect result arrives
                    // at least that late.
                    Thread.sleep(500);
                    String result = HttpDataConn.doPost("server", headers);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = sendOKHandler.obtainMessage(263, jsonObject.optString("error_description"));
                        sendOKHandler.sendMessage(msg);
                    } else {
                        Message msg = sendOKHandler.obtainMessage(264, result);
                        sendOKHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendOKHandler.sendEmptyMessage(263);
                }
            }
        }).start();
        return true;
    }
    /**
     * PUTs to the same "server" endpoint with only the device id. It reports 265 on failure and
     * 266 on success, and it also waits half a second first.
     */
    public static boolean sendDisconnect(final Context context, final Handler sendDisHandler) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    Headers headers = headerBuilder.build();
                    Thread.sleep(500);
                    String result = HttpDataConn.doPut("server", headers);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = sendDisHandler.obtainMessage(265, jsonObject.optString("error_description"));
                        sendDisHandler.sendMessage(msg);
                    } else {
                        Message msg = sendDisHandler.obtainMessage(266, result);
                        sendDisHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendDisHandler.sendEmptyMessage(265);
                }
            }
        }).start();
        return true;
    }


    /**
     * POSTs pay_type and product to "preorder". It reports 273 on failure and 274 with the body on
     * success.
     */
    public static boolean getOrder(final Context context, final Handler getOrderHandler, final String pay_type, final String product) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    headerBuilder.add("pay_type", pay_type);
                    headerBuilder.add("product", product);
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doPost("preorder", headers);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = getOrderHandler.obtainMessage(273, jsonObject.optString("error_description"));
                        getOrderHandler.sendMessage(msg);
                    } else {
                        Message msg = getOrderHandler.obtainMessage(274, result);
                        getOrderHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getOrderHandler.sendEmptyMessage(273);
                }
            }
        }).start();
        return true;
    }
    /**
     * POSTs the order id, receipt and product to "order". The sku argument goes out under the
     * header name "product". It reports 275 on failure and 276 on success.
     */
    public static boolean orderOK(final Context context, final Handler orderOKHandler, final String order_id, final String receipt, final String sku) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    headerBuilder.add("order_id", order_id);
                    headerBuilder.add("receipt", receipt);
                    headerBuilder.add("product", sku);
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doPost("order", headers);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = orderOKHandler.obtainMessage(275, jsonObject.optString("error_description"));
                        orderOKHandler.sendMessage(msg);
                    } else {
                        Message msg = orderOKHandler.obtainMessage(276, result);
                        orderOKHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    orderOKHandler.sendEmptyMessage(275);
                }
            }
        }).start();
        return true;
    }

    /**
     * POSTs the receipt and product to "android_receipt". It reports 345 on failure and 352 on
     * success; these codes are not a consecutive pair like the others.
     */
    public static boolean resumePurchase(final Context context, final Handler resumePurchaseHandler, final String product, final String receipt) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    headerBuilder.add("receipt", receipt);
                    headerBuilder.add("product", product);
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doPost("android_receipt", headers);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = resumePurchaseHandler.obtainMessage(345, jsonObject.optString("error_description"));
                        resumePurchaseHandler.sendMessage(msg);
                    } else {
                        Message msg = resumePurchaseHandler.obtainMessage(352, result);
                        resumePurchaseHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resumePurchaseHandler.sendEmptyMessage(345);
                }
            }
        }).start();
        return true;
    }


    /**
     * Fetches a full URL supplied by the caller through doCommonGet, with no headers built here.
     * It reports 337 on failure and 338 on success.
     */
    public static boolean checkGooglePurchase(final Context context, final Handler checkHandler, final String finalUrl) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // finalUrl is used as given, so any query parameters must already be in it.
                    String result = HttpDataConn.doCommonGet(finalUrl);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = checkHandler.obtainMessage(337, jsonObject.optString("error_description"));
                        checkHandler.sendMessage(msg);
                    } else {
                        Message msg = checkHandler.obtainMessage(338, result);
                        checkHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    checkHandler.sendEmptyMessage(337);
                }

            }
        }).start();
        return true;
    }
    /**
     * Takes the device id as an argument instead of reading User, so it works with an id that is
     * not yet stored. It GETs "user" and reports 291 on failure and 292 on success.
     */
    public static boolean getUserInfo(final Context context, final Handler handler, final String device_id) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", device_id);
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doGet("user", headers, 0, 0L);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(291, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(292, result);
                        // The whole reply body is logged at info level before the handler gets it.
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(291);
                }
            }
        }).start();
        return true;
    }
    /**
     * Sends no device_id. It identifies the device by the udid from User plus device_type "2",
     * GETs "device", and reports 289 on failure and 290 on success.
     */
    public static boolean getDeviceInfo(final Context context, final Handler handler) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("udid", User.getInstance(context).getUdid());
                    headerBuilder.add("device_type", "2");
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doGet("device", headers, 0, 0L);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(289, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(290, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(289);
                }
            }
        }).start();
        return true;
    }
    /**
     * POSTs the seconds count to "adtime". Unlike the other methods, the higher code means
     * failure: 354 on failure, 353 on success.
     */
    public static boolean adtime(final Context context, final int seconds, final Handler handler) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    // The int goes out as its decimal string; for example, 30 becomes "30". No
                    // range is checked here.
                    headerBuilder.add("time", seconds+"");
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doPost("adtime", headers);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(354, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(353, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(354);
                }
            }
        }).start();
        return true;
    }
    /**
     * The reply is neither read nor reported, and any failure is only printed, so the caller never
     * learns whether the token arrived.
     */
    public static boolean push_token(final Context context, final String token) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    headerBuilder.add("push_token", token);
                    Headers headers = headerBuilder.build();
                    HttpDataConn.doPost("push_token", headers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }
    /**
     * POSTs a review text and a star rating to "commit". Like push_token, it reports nothing back
     * to the caller.
     */
    public static boolean commit(final Context context, final String commit, final int star) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    // The review is the user's own text, which may hold any character or line
                    // break; it travels in the form body, not as a header.
                    headerBuilder.addUnsafeNonAscii("commit", commit);
                    // The star count is sent as its decimal string with no range check.
                    headerBuilder.add("star", star + "");
                    Headers headers = headerBuilder.build();
                    HttpDataConn.doPost("commit", headers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }
    /**
     * Callback variant of adtime. The callbacks run on the worker thread, not the main thread; a
     * request or parse that throws runs failed.
     */
    public static boolean adtime(final Context context, final int seconds, final Runnable success, final Runnable failed) {
        HttpDataConn.getPrepare(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers.Builder headerBuilder = new Headers.Builder();
                    headerBuilder.add("device_id", User.getInstance(context).getDevice_id());
                    headerBuilder.add("time", seconds + "");
                    Headers headers = headerBuilder.build();
                    String result = HttpDataConn.doPost("adtime", headers);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    // This follows the same "103" rule as the Handler overload. A null callback is
                    // skipped.
                    if (jsonObject.optString("error_code") != null && jsonObject.optString("error_code").equals("103")) {
                        if(failed != null) failed.run();
                    } else {
                        if(success != null) success.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown by success.run also lands in this catch, so failed can
                    // then run after success has already started.
                    if(failed != null) failed.run();
                }
            }
        }).start();
        return true;
    }

}
