/*
 * Sends HTTP GET or POST requests with form parameters and returns the response body as a string
 * or as an object parsed by fastjson. A caller builds an HttpTask with create, adds parameters
 * with put or putAll, may switch to GET with setTypeGet, then calls getResult, which hands off to
 * the static Builder.get or Builder.post and from there to requset. Failures do not throw: requset
 * returns one of two fixed JSON error strings, and the typed overloads return null when the body
 * cannot be parsed. Builder.requestFile downloads a GET response straight into a file.
 */
package com.lib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.methods.HttpRequestBaseHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.EntityUtilsHC4;

public class HttpTask {
    /**
     * Returned instead of a response body when the URL is empty or when requset catches any
     * exception; it has a success field of "false" and a msg field, so callers can parse it like
     * any other body.
     */
    static final String errorMsg = "{\"success\":\"false\",\"msg\":\"网络请求超时,请重试!\"}";
    /**
     * Returned when the server answers with any status other than 200; the response body is then
     * discarded.
     */
    static final String errorMsg2 = "{\"success\":\"false\",\"msg\":\"网络请求错误,请重试!\"}";
    private final String url;
    /**
     * Keys are unique, so putting the same key again replaces the earlier value; parameters are
     * encoded in HashMap iteration order, not in insertion order.
     */
    private HashMap<String, String> args=new HashMap<>();
    /**
     * False by default, so a request is sent as POST unless setTypeGet was called.
     */
    private boolean isGetMod=false;


    public HttpTask(String url) {
        this.url = url;
    }

    public static  HttpTask create(String url) {
        return new HttpTask(url);
    }

    public HttpTask setTypeGet() {
        isGetMod=true;
        return this;
    }
    public HttpTask put(String key,String value) {
        args.put(key,value);
        return this;
    }
    public HttpTask putAll(HashMap<String,String> args) {
        this.args.putAll(args);
        return this;
    }
    /**
     * Runs a new request each time it is called and blocks the calling thread until it finishes;
     * returns null when the body cannot be parsed into clazz.
     */
    public <T> T getResult(Class<T> clazz) {
        return isGetMod? Builder.get(url,args,clazz):   Builder.post(url,args,clazz);
    }
    public  String getResult() {
        return isGetMod? Builder.get(url,args):Builder.post(url,args);
    }

     static class Builder {
        private static final String TAG = "HttpTask.Builder";
        private static final int ConnectTimeout = 15000;//设置连接超时时间
        private static final int SocketTimeout = 15000;//请求获取数据的超时时间
        private static final int HTTP_GET = 1;
        private static final int HTTP_POST = 2;


        /**
         * The error JSON strings go to the parser as well, so the result for a failed request
         * depends on how clazz maps the success and msg fields; a parse exception logs the raw
         * body and yields null.
         */
        public static <T> T get(String url, HashMap<String, String> args ,Class<T> clazz){
            String data = get(url, args);
            T res = null;
            try {
                 res = JSON.parseObject(data,clazz);
            } catch (Exception e) {
                e.printStackTrace();
                if (data != null) {
                    Log.d(data);//在catch处理，防止产生不必要的日志输出
                }
                Log.e(e.getMessage());
            }
            return res;
        }
        public static <T> T post(String url,HashMap<String,String> args,Class<T> clazz){
            String data = post(url, args);
            T res = null;
            try {
                res = JSON.parseObject(data, clazz);
            } catch (Exception e) {
                e.printStackTrace();
                if (data != null) {
                    Log.d(data);//在catch处理，防止产生不必要的日志输出
                }
                Log.e(e.getMessage());
            }
            return res;
        }
         /**
          * A null or empty URL returns errorMsg at once, without opening a connection.
          */
         public static String get(String url,HashMap<String,String> args) {
            if (TextUtils.isEmpty(url)) {
                return errorMsg;
            }
            return requset(url, args, HTTP_GET);
        }
        public static String post(String url,HashMap<String,String> args){
            if(TextUtils.isEmpty(url)) {
                return errorMsg;
            }
            return requset(url, args, HTTP_POST);
        }


        /**
         * Builds the request, runs it with a client created for this call alone, and returns the
         * body only for status 200; every path that leaves early returns one of the two error
         * strings, and the finally block closes the response and client on all paths.
         */
        private static String requset(String url,HashMap<String,String> args,int reqMethod){
            String result = null;
            // Stays null for an empty map, so a GET gets no "?" and a POST gets no body entity.
            List<NameValuePair> listParams = null;
            // args is dereferenced before the try block, so a null map throws NullPointerException
            // to the caller instead of producing errorMsg.
            if(!args.isEmpty()) {
                listParams=new ArrayList<>();
                for (Map.Entry<String, String> entry : args.entrySet()) {
                    listParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
            CloseableHttpResponse response = null;
            CloseableHttpClient httpClient = null;
            try {
                HttpRequestBaseHC4 httpMethod = null;
                if(reqMethod==HTTP_GET) {
                    HttpGetHC4 httpGet=new HttpGetHC4(url);
                    if(listParams !=null ) {
                        // UTF-8 form encoding: {q=a b, n=1} becomes "q=a+b&n=1" (in map order),
                        // appended after "?", or after "&" when the URL has a query already.
                        String tempStr = EntityUtilsHC4.toString(new UrlEncodedFormEntity(listParams, "UTF-8"));
                        httpGet.setURI(new URI(httpGet.getURI().toString() + (url.indexOf('?') == -1 ? "?" : "&") + tempStr));
                    }
                    httpMethod = httpGet;
                } else {
                    HttpPostHC4 httpPost = new HttpPostHC4(url);
                    if (listParams != null ) {
                        // POST sends the same UTF-8 form encoding as the request body instead of
                        // in the URL.
                        HttpEntity entity = new UrlEncodedFormEntity(listParams, "UTF-8");
                        httpPost.setEntity(entity);
                    }
                    httpMethod = httpPost;
                }
                // Connect timeout and socket read timeout are each 15000 ms, so a slow server can
                // make one call take longer than 15 s in total.
                RequestConfig config = RequestConfig.custom().setSocketTimeout(SocketTimeout).setConnectTimeout(ConnectTimeout).build();
                httpMethod.setConfig(config);
                // useSystemProperties picks up JVM settings such as proxies; a retry count of 0
                // means a failed request is tried exactly once.
                httpClient = HttpClients.custom().useSystemProperties()
                        .setRetryHandler(new DefaultHttpRequestRetryHandler(0, false))
                        .build();
                response= httpClient.execute(httpMethod);
                int statuscode = response.getStatusLine().getStatusCode();

                Log.d(TAG, "请求URL:" + url);
                if (args != null) {
                    Log.d(TAG, "请求args:" + args.toString());
                }
                Log.d(TAG, "请求状态:" + statuscode);
                // Only 200 counts as success: a 201 or 204 also returns errorMsg2.
                if (statuscode == 200) {
                    HttpEntity httpEntity = response.getEntity();
                    // EntityUtils.toString decodes with the charset from the Content-Type header,
                    // falling back to ISO-8859-1 when the header names none.
                    result = EntityUtils.toString(httpEntity);
                    Log.d(TAG, "请求result = " + result);
                } else {
                    return errorMsg2;
                }
            } catch (IOException e) {
                Log.d(TAG, e.getMessage(), e);
                return errorMsg;
            } catch (URISyntaxException e) {
                Log.d(TAG, e.getMessage(), e);
                return errorMsg;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
                return errorMsg;
            } finally {
                // Runs after the early returns too; the response is closed before the client that
                // produced it.
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        Log.d(TAG, e.getMessage(), e);
                    }
                }
                if (httpClient != null) {
                    try {
                        httpClient.close();
                    } catch (IOException e) {
                        Log.d(TAG, e.getMessage(), e);
                    }
                }
            }
            // Reached only after a 200 response.
            return result;
        }

        /**
         * Downloads the GET response for url into savePath + filename; the two are joined with no
         * separator, so "/data/dl/" with "a.apk" works but "/data/dl" gives "/data/dla.apk". An
         * existing file is overwritten. Nothing is returned, and every failure is only logged.
         */
        public void requestFile( String savePath, String filename, String url,
                List<NameValuePair> params) {
            CloseableHttpResponse response = null;
            CloseableHttpClient httpClient = null;
            try {
                HttpGetHC4 httpGet = new HttpGetHC4(url);
                RequestConfig config = RequestConfig.custom().setSocketTimeout(SocketTimeout).setConnectTimeout(ConnectTimeout).build();
                httpGet.setConfig(config);
                String savePathFile = savePath + filename;
                Log.d(TAG, "请求URL:" + url);
                if (params != null) {
                    String tempStr = EntityUtilsHC4.toString(new UrlEncodedFormEntity(params, "UTF-8"));
                    Log.d(TAG, "请求args:" + tempStr);
                    httpGet.setURI(new URI(httpGet.getURI().toString() + (url.indexOf('?') == -1 ? "?" : "&") + tempStr));
                }
                // mkdirs creates any missing parent directories before the file is opened for
                // writing.
                File desDir = new File(savePath);
                if (!desDir.exists()) {
                    desDir.mkdirs();
                    Log.d(TAG, "文件目录:" + savePath);
                }

                httpClient = HttpClients.custom().useSystemProperties()
                        .setRetryHandler(new DefaultHttpRequestRetryHandler(0, false))
                        .build();
                response = httpClient.execute(httpGet);
                Log.d(TAG, "请求状态:" + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    HttpEntity httpEntity = response.getEntity();
                    if (httpEntity != null) {
                        try {
                            inputStream = httpEntity.getContent();
                            outputStream = new FileOutputStream(new File(savePathFile));
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[1024];
                            int i = 0;
                            while ((i = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, i);
                            }
                            outputStream.flush();
                            inputStream.close();
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage(), e);
                        } finally {
                            // Each stream is closed in its own try, so an error closing one does
                            // not skip the other.
                            try {
                                if (outputStream != null)
                                    outputStream.close();
                            } catch (Exception e) {
                            }
                            try {
                                if (inputStream != null)
                                    inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    // Any status other than 200 writes no file.
                    Log.d(TAG, "网络请求错误");
                }
            }catch (IOException e){
                Log.d(TAG,e.getMessage(),e);
            }catch (URISyntaxException e) {
                Log.d(TAG,e.getMessage(),e);
            }catch (Exception e){
                Log.d(TAG,e.getMessage(),e);
            }finally {
                // Same cleanup as requset: the response is closed first, then the client.
                if(response!=null){
                    try {
                        response.close();
                    } catch (IOException e) {
                        Log.d(TAG,e.getMessage(),e);
                    }
                }
                if(httpClient!=null){
                    try {
                        httpClient.close();
                    } catch (IOException e) {
                        Log.d(TAG,e.getMessage(),e);
                    }
                }
            }
        }





    }


}
