/*
 * Sends signed GET, POST and PUT requests to the app's API and returns each response body, or a
 * small JSON error, as a string. Each signed call joins NetWorkParam.getBaseUrl() with the api
 * path and signs the api path, the caller's parameters, a seconds timestamp and any stored access
 * token with the matching signature maker. It then sends that signature, the timestamp, the app
 * key and the token as X-middle-* headers on a new OkHttpClient. The calls block, and they share
 * static state: getPrepare must set context first, and setTimeout and resetTimeOut change the
 * timeout of every later request. Bodies are read by parserServerResponse, and failed statuses are
 * turned into messages through HttpErrorParser.
 */
package com.gm.ultraspeed.httpUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.gm.ultraspeed.constant.NetWorkParam;
import com.gm.ultraspeed.util.MapKeyComparator;
import com.gm.ultraspeed.util.NetWorkUtil;
import com.gm.ultraspeed.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpDataConn {

    private static final String TAG = "HttpDataConn";
    /**
     * Step that setTimeout multiplies by the timeout count; INIT_TIMEOUT is the value resetTimeOut
     * restores.
     */
    private static final int DELTA_TIMEOUT = 2;
    private static final int INIT_TIMEOUT = 2;
    /**
     * Connect and read timeout in seconds. Each request reads it when it builds its own client, so
     * a change applies from the next call onward.
     */
    private static int actualTimeoutSeconds = INIT_TIMEOUT;
    /**
     * Set by getPrepare and used for preferences, locale, string resources and the connectivity
     * service, so it must be set before any request or network check.
     */
    public static Context context;
    public static SharedPreferences sharedPreferences;

    public static void resetTimeOut() {
        actualTimeoutSeconds = INIT_TIMEOUT;
    }

    /**
     * Grows the timeout linearly with the caller's count: 0 gives 2 s, 1 gives 4 s and 3 gives 8
     * s.
     */
    public static void setTimeout(int timeoutCount) {
        actualTimeoutSeconds = (timeoutCount + 1) * DELTA_TIMEOUT;
    }

    /**
     * Builds the GET URL by appending every parameter, then time_type and time_flag, as a query
     * string. Names and values are inserted as they are, without URL encoding, and headers must be
     * non-null because newBuilder is called on it. Example: url .../list, parameters {page=2},
     * time_type 1 and time_flag 0 give .../list?page=2&time_type=1&time_flag=0.
     */
    private static String getUrlMaker(String url,Headers headers,int time_type,long time_flag){
        Headers.Builder builder=headers.newBuilder();
        builder.add("time_type",time_type+"");
        builder.add("time_flag",time_flag+"");
        headers=builder.build();
        String params="?";
        String result;
        for (int i = 0; i < headers.size(); i++) {
            // The two time fields are always added, so even with no caller parameters the query
            // has at least two pairs and "?" never stands alone.
            if(i==headers.size()-1){
                params+= headers.name(i)+"="+headers.value(i);
            }else{
                params+= headers.name(i)+"="+headers.value(i)+"&";
            }
        }
        result=url+params;

        Log.i(TAG, "HttpDataConn:---doGet最终请求的url---" +result);

        return result;
    }

    /**
     * Computes the GET signature. The oauth_* fields, time_type, time_flag, the stored token and
     * every caller parameter are joined in sorted order as key+value pairs between two copies of
     * the secret key, then URL-encoded, lowercased and passed to NetWorkUtil.getMD5. Example: with
     * secret S and only a=1 and b=2, the string before encoding is Sa1b2S.
     */
    private static String getSignatureMaker(String api,Headers headers,long timeStamp,int time_type,long time_flag){
        Map<String,String> map=new TreeMap<>();

        map.put("oauth_method","GET");
        map.put("oauth_client", NetWorkParam.getAppKey());
        map.put("oauth_timestamp",timeStamp+"");
        map.put("oauth_api",api);
        map.put("time_type",time_type+"");
        map.put("time_flag",time_flag+"");

        // The token is signed only when it is non-empty, which is the same test the request
        // methods use before sending X-middle-token, so the signed fields and the sent headers
        // stay in step.
        String oauthToken=PreferenceUtils.readPreference(context,"access_token");
        if(oauthToken!=null&&oauthToken.length()>0){
            map.put("oauth_token",oauthToken);
        }

        if(headers!=null&&headers.size()>0){
            for (int i = 0; i < headers.size(); i++) {
                // A caller parameter with the same name as a built-in field replaces it in the
                // map, and when a name repeats, only its last value is signed.
                map.put(headers.name(i),headers.value(i));
            }
        }

        // Reordered with MapKeyComparator. The map always holds at least four entries here, so the
        // null that sortMapByKey returns for an empty map is never reached.
        map=sortMapByKey(map);

        String result= NetWorkParam.getSecretKey();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            result+=entry.getKey()+entry.getValue();
        }

        result+=NetWorkParam.getSecretKey();

        try {
            // Lowercasing the whole encoded string also lowercases percent escapes such as %2F to
            // %2f, and the '+' that spaces become is swapped for %20. The result is ASCII, so
            // getBytes below yields the same bytes under any default charset.
            result=URLEncoder.encode(result,"UTF-8").toLowerCase().replace("+","%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String signature=NetWorkUtil.getMD5(result.getBytes());

        Log.i(TAG, "HttpDataConn:---doGet签名结果---" +signature);

        return signature;

    }

    /**
     * Same scheme as getSignatureMaker, but with oauth_method PUT and no time fields. It signs the
     * same parameters that doPut sends as form fields.
     */
    private static String putSignatureMaker(String api,Headers headers,long timeStamp){
        Map<String,String> map=new TreeMap<>();

        map.put("oauth_method","PUT");
        map.put("oauth_client",NetWorkParam.getAppKey());
        map.put("oauth_timestamp",timeStamp+"");
        map.put("oauth_api",api);

        String oauthToken=PreferenceUtils.readPreference(context,"access_token");
        if(oauthToken!=null&&oauthToken.length()>0){
            map.put("oauth_token",oauthToken);
        }

        if(headers!=null&&headers.size()>0){
            for (int i = 0; i < headers.size(); i++) {
                map.put(headers.name(i),headers.value(i));
            }
        }

        map=sortMapByKey(map);

        String result= NetWorkParam.getSecretKey();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            result+=entry.getKey()+entry.getValue();
        }

        result+=NetWorkParam.getSecretKey();

        try {
            result=URLEncoder.encode(result,"UTF-8").toLowerCase().replace("+","%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String signature=NetWorkUtil.getMD5(result.getBytes());

        Log.i(TAG, "HttpDataConn:---doPut签名结果---" +signature);

        return signature;

    }

    /**
     * POST counterpart of putSignatureMaker; only the oauth_method value differs.
     */
    private static String postSignatureMaker(String api,Headers headers,long timeStamp){

        Map<String,String> map=new TreeMap<>();

        map.put("oauth_method","POST");
        map.put("oauth_client",NetWorkParam.getAppKey());
        map.put("oauth_timestamp",timeStamp+"");
        map.put("oauth_api",api);

        String oauthToken=PreferenceUtils.readPreference(context,"access_token");
        if(oauthToken!=null&&oauthToken.length()>0){
            map.put("oauth_token",oauthToken);
        }

        if(headers!=null&&headers.size()>0){
            for (int i = 0; i < headers.size(); i++) {
                map.put(headers.name(i),headers.value(i));
            }
        }

        map=sortMapByKey(map);

        String result= NetWorkParam.getSecretKey();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            result+=entry.getKey()+entry.getValue();
        }

        result+=NetWorkParam.getSecretKey();

        try {
            result=URLEncoder.encode(result,"UTF-8").toLowerCase().replace("+","%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String signature=NetWorkUtil.getMD5(result.getBytes());

        Log.i(TAG, "HttpDataConn:---doPost签名结果---" +signature);

        return signature;

    }

    /**
     * Sends the parameters as a form-encoded PUT body and blocks until the reply. On a 2xx status
     * it returns the body. On any other status it returns
     * {"error_code":"103","error_description":...} with the text that HttpErrorParser maps from
     * the body. When the call throws IOException it returns {"error_code":"103"} with no
     * description.
     */
    public static String doPut(String api, Headers headers){
        String url=NetWorkParam.getBaseUrl()+api;
        // Seconds since the epoch. The same value goes into the signature and into the
        // X-middle-timestamp header, so both must come from this one variable.
        long timeStamp=System.currentTimeMillis()/1000;
        String signature=putSignatureMaker(api,headers,timeStamp);
        String language=getLanguage();

        // A new client for each call picks up the current actualTimeoutSeconds.
        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .connectTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .readTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .build();

        // Because Accept-Encoding is set here by hand, OkHttp leaves a gzip body compressed, so
        // parserServerResponse has to unzip it itself.
        Request.Builder builder=new Request.Builder()
                .url(url)
                .addHeader("Accept-Encoding","gzip")
                .addHeader("X-middle-client",NetWorkParam.getAppKey())
                .addHeader("X-middle-signature",signature)
                .addHeader("X-middle-timestamp",timeStamp+"")
                .addHeader("Accept-Language",language);
        String accessToken= PreferenceUtils.readPreference(context,"access_token");
        if(accessToken!=null&&accessToken.length()>0){
            builder.addHeader("X-middle-token",accessToken);
        }

        // The signed parameters also serve as the form fields, and a null or empty set gives an
        // empty form body.
        FormBody.Builder bodyBuilder=new FormBody.Builder();
        if(headers!=null&&headers.size()>0){
            for (int i = 0; i < headers.size(); i++) {
                bodyBuilder.add(headers.name(i),headers.value(i));
            }
        }
        RequestBody requestBody=bodyBuilder.build();


        Call call=okHttpClient.newCall(builder.put(requestBody).build());
        Response response=null;

        try {
            response=call.execute();
            if(response.isSuccessful()){
                String responseBody=parserServerResponse(response);
                Log.d(TAG,"HttpDataConn:---doPut请求发送成功---"+responseBody);
                return responseBody;
            }else{
                String responseBody=parserServerResponse(response);
                String errorDes= HttpErrorParser.getErrorInfo(context,responseBody);
                responseBody="{\"error_code\":\"103\",\"error_description\":\""+errorDes+"\"}";
                Log.d(TAG,"HttpDataConn:---doPut服务器返回失败---"+errorDes);
                return responseBody;
            }

        } catch (IOException e) {
            Log.d(TAG,"HttpDataConn:---doPut请求发送失败---"+e);
            return "{\"error_code\":\"103\"}";
        }finally {
            // Closing on every path, including after a failed status or a read error, releases the
            // connection.
            if(response!=null){
                response.close();
            }
        }

    }

    /**
     * Same as doPut, except that the body is sent with POST and signed by postSignatureMaker; its
     * results and error strings follow the same rules.
     */
    public static String doPost(String api, Headers headers){

        String url=NetWorkParam.getBaseUrl()+api;
        long timeStamp=System.currentTimeMillis()/1000;
        String signature=postSignatureMaker(api,headers,timeStamp);
        String language=getLanguage();

        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .connectTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .readTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .build();

        Request.Builder builder=new Request.Builder()
                .url(url)
                .addHeader("Accept-Encoding","gzip")
                .addHeader("X-middle-client",NetWorkParam.getAppKey())
                .addHeader("X-middle-signature",signature)
                .addHeader("X-middle-timestamp",timeStamp+"")
                .addHeader("Accept-Language",language);
        String accessToken= PreferenceUtils.readPreference(context,"access_token");
        if(accessToken!=null&&accessToken.length()>0){
            builder.addHeader("X-middle-token",accessToken);
        }

        FormBody.Builder bodyBuilder=new FormBody.Builder();
        if(headers!=null&&headers.size()>0){
            for (int i = 0; i < headers.size(); i++) {
                bodyBuilder.add(headers.name(i),headers.value(i));
            }
        }
        RequestBody requestBody=bodyBuilder.build();

        Call call=okHttpClient.newCall(builder.post(requestBody).build());
        Response response=null;
        try {
            response=call.execute();
            if(response.isSuccessful()){
                String responseBody=parserServerResponse(response);
                Log.d(TAG,"HttpDataConn:---doPost请求发送成功---"+responseBody);
                return responseBody;
            }else{
                String responseBody=parserServerResponse(response);
                String errorDes= HttpErrorParser.getErrorInfo(context,responseBody);
                responseBody="{\"error_code\":\"103\",\"error_description\":\""+errorDes+"\"}";
                Log.d(TAG,"HttpDataConn:---doPost服务器返回失败---"+errorDes);
                return responseBody;
            }

        } catch (IOException e) {
            Log.d(TAG,"HttpDataConn:---doPost请求发送失败---"+e);
            return "{\"error_code\":\"103\"}";
        }finally {
            if(response!=null){
                response.close();
            }
        }

    }

    /**
     * GET variant: the parameters go into the query string instead of a body, and time_type and
     * time_flag are added to both the query and the signature. headers must be non-null because
     * getUrlMaker calls a method on it.
     */
    public static String doGet(String api, Headers headers,int time_type,long time_flag){
        String url=NetWorkParam.getBaseUrl()+api;
        long timeStamp=System.currentTimeMillis()/1000;
        // The signature covers the bare api path and the parameters, not the full URL that
        // getUrlMaker builds on the next line.
        String signature=getSignatureMaker(api,headers,timeStamp,time_type,time_flag);
        url=getUrlMaker(url,headers,time_type,time_flag);
        String language=getLanguage();

        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .connectTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .readTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .build();

        Request.Builder builder=new Request.Builder()
                .url(url)
                .addHeader("Accept-Encoding","gzip")
                .addHeader("X-middle-client",NetWorkParam.getAppKey())
                .addHeader("X-middle-signature",signature)
                .addHeader("X-middle-timestamp",timeStamp+"")
                .addHeader("Accept-Language",language);

        String accessToken= PreferenceUtils.readPreference(context,"access_token");
        if(accessToken!=null&&accessToken.length()>0){
            builder.addHeader("X-middle-token",accessToken);
        }

        Call call=okHttpClient.newCall(builder.get().build());
        Response response=null;
        try {

            response=call.execute();

            if(response.isSuccessful()){
                String responseBody=parserServerResponse(response);
                Log.d(TAG,"HttpDataConn:---doGet请求发送成功---"+responseBody);
                return responseBody;
            }else{
                String responseBody=parserServerResponse(response);
                String errorDes= HttpErrorParser.getErrorInfo(context,responseBody);
                responseBody="{\"error_code\":\"103\",\"error_description\":\""+errorDes+"\"}";
                Log.d(TAG,"HttpDataConn:---doGet服务器返回失败---"+errorDes);
                return responseBody;
            }

        } catch (IOException e) {
            Log.d(TAG,"HttpDataConn:---doGet请求发送失败---"+e);
            return "{\"error_code\":\"103\"}";
        }finally {
            if(response!=null){
                response.close();
            }
        }

    }

    /**
     * Chooses Accept-Language from the locale's country, not its language: CN gives zh-cn, TW
     * gives zh-tw, and any other country, including an empty one, gives en-us.
     */
    private static String getLanguage(){
        return context.getResources().getConfiguration().locale.getCountry().equals("CN")?"zh-cn"
            :context.getResources().getConfiguration().locale.getCountry().equals("TW")?"zh-tw" : "en-us";
    }

    /**
     * Must run before any request. It stores the context that every other method reads and creates
     * the shared preferences through PreferenceUtils.
     */
    public static void getPrepare(Context prepareContext) {

        context=prepareContext;
        sharedPreferences= PreferenceUtils.createSharedPreference(context);
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConneted() {
        ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=cm.getActiveNetworkInfo();
        if(networkInfo!=null&&networkInfo.isConnected()){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Returns null for a null or empty map. Otherwise it returns a new TreeMap, ordered by
     * MapKeyComparator, that holds the same entries and leaves the input map unchanged.
     */
    public static Map<String,String> sortMapByKey(Map<String,String> oldMap){
        if(oldMap==null||oldMap.isEmpty()){
            return null;
        }

        Map<String,String> map=new TreeMap<String, String>(new MapKeyComparator());
        map.putAll(oldMap);
        return map;
    }

    /**
     * Reads the whole body as a string and decompresses it first when Content-Encoding is gzip.
     * The bytes are decoded as UTF-8 once all are read, so no character is split between chunks.
     */
    private static String parserServerResponse(Response response){
        InputStream inputStream = response.body().byteStream();

        String contentEncoding=response.header("Content-Encoding");

        if(contentEncoding!=null&&contentEncoding.equalsIgnoreCase("gzip")){
            try {
                inputStream=new GZIPInputStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The length only sets the buffer size. An unknown length (-1) falls back to 10000 bytes,
        // and for gzip it is the compressed size, so the loop below still reads to the end of the
        // stream.
        long contentLen=response.body().contentLength();
        if(contentLen<0){
            contentLen=10000;
        }

        byte[] buf=new byte[(int)contentLen];
        int countRead=-1;
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        try {
            while ((countRead=inputStream.read(buf))!=-1){
                bytes.write(buf, 0, countRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(bytes.toByteArray(), Charset.forName("UTF-8"));
    }

    /**
     * Plain GET of an absolute URL with no base URL, signature or X-middle-* headers, using the
     * same timeout and error wrapping as the signed calls. Since no Accept-Encoding is set here,
     * OkHttp handles gzip itself and parserServerResponse gets an already decoded body.
     */
    public static String doCommonGet(String url) {

        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .connectTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .readTimeout(actualTimeoutSeconds,TimeUnit.SECONDS)
                .build();

        Request.Builder builder=new Request.Builder()
                .url(url);

        Call call=okHttpClient.newCall(builder.get().build());
        Response response=null;
        try {

            response=call.execute();

            if(response.isSuccessful()){
                String responseBody=parserServerResponse(response);
                Log.d(TAG,"HttpDataConn:---doCommonGet请求发送成功---"+responseBody);
                return responseBody;
            }else{
                String responseBody=parserServerResponse(response);
                String errorDes= HttpErrorParser.getErrorInfo(context,responseBody);
                responseBody="{\"error_code\":\"103\",\"error_description\":\""+errorDes+"\"}";
                Log.d(TAG,"HttpDataConn:---doCommonGet服务器返回失败---"+errorDes);
                return responseBody;
            }

        } catch (IOException e) {
            Log.d(TAG,"HttpDataConn:---doCommonGet请求发送失败---"+e);
            return "{\"error_code\":\"103\"}";
        }finally {
            if(response!=null){
                response.close();
            }
        }

    }
}
