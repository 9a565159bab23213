/*
 * Base for the app's HTTP requests: a subclass supplies the URL and a parser, and a doHttp method
 * runs the request. Each run collects the subclass's WebAPIParams fields, adds common format,
 * timestamp, sign and session parameters, and sends them through one OkHttpClient shared by all
 * instances. Replies arrive on an OkHttp thread and go through sendMessage to a Handler, which
 * calls onSuccess or onFail and then onFinish on the thread that built the object. A successful
 * reply also stores sess_id and expires, which the next request checks before sending.
 */
package cn.melveren.tvbusiness.common.webapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.common.utils.ParamsUtils;
import cn.melveren.tvbusiness.login.LoginActivity;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebAPI {

    /**
     * These are the values of Message.what passed to the Handler. Only SUCCESS leads to onSuccess;
     * every other code goes to onFail, with the code itself as errCode.
     */
    public final static int SUCCESS = 1;
    /** 代表网络加载失败 */
    public final static int ERROR_NETWORK = -1;
    /** 代表数据解析失败 */
    public final static int ERROR_DATA = -2;
    /** 代表服务器错误 */
    public final static int ERROR_SERVER = -3;
    /** 代表自定义错误 */
    public final static int ERROR_CUSTOM = -4;

    /** WebAPI参数，和接口相关 */
    HashMap<String, Object> params = new HashMap<>();

    private WebAPIListener listener;
    /**
     * Tag put on every request this object sends, so cancel can stop them. It is the creation time
     * in milliseconds, so two instances created in the same millisecond share it.
     */
    private long callTag;
    /**
     * Set by cancel and reset at the start of each request. While it is true, sendMessage drops
     * results.
     */
    private boolean canceled = false;
    private boolean debug = true;
    /**
     * In test mode no network call is made, and analysisOutput receives an empty string.
     */
    private boolean test = false;

    private static final String TAG = "WebAPI";

    /**
     * Shared by all instances and created lazily by the first constructor or by setCertificates,
     * so certificate settings apply to every request.
     */
    private static OkHttpClient mOkHttpClient;
    Context context;
    private SharedPreferences mLoginSP;
    private SharedPreferences.Editor mLoginSPEditor;

    public Context getContext() {
        return context;
    }

    public WebAPI(Context context) {
        this.context = context;
        if(mOkHttpClient == null){
            mOkHttpClient = new OkHttpClient();
        }
        callTag = (new Date()).getTime();
        mLoginSP=context.getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES ,Context.MODE_PRIVATE);
        mLoginSPEditor=mLoginSP.edit();
    }

    /**
     * 是否允许打印Log
     * @param b
     */
    public void setDebug(boolean b){
        debug = b;
    }

    /**
     * 是否使用测试模式
     * @param b
     */
    public void setTest(boolean b){
        test = b;
    }

    /**
     * 停止所有与本对象相关的执行
     */
    public void cancel(){
        canceled = true;
        // OkHttp cancels every queued or running call that carries this tag.
        mOkHttpClient.cancel(callTag);
    }

    /**
     * 构造公共参数：格式、时间戳、签名和会话ID
     * @param params
     */
    protected void getParams(HashMap<String, Object> params){
        // Adds format, sign_type and timestamp both to params and to a list of one-entry maps. The
        // sign value is ParamsUtils.getMi of that list alone, so request-specific parameters do
        // not enter it. The timestamp is in seconds; for example, 12345678 ms gives 12345.
        params.put("format", "json");
        String timeStampStr = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("sign_type", "MD5");
        params.put("timestamp", timeStampStr);
        List<Map<String, String>> paramsList = new ArrayList<>();
        Map<String, String> formatMap = new HashMap<>();
        formatMap.put("format", "json");
        Map<String, String> timestampMap = new HashMap<>();
        timestampMap.put("timestamp", timeStampStr);
        Map<String, String> signTypeMap = new HashMap<>();
        signTypeMap.put("sign_type", "MD5");
        paramsList.add(formatMap);
        paramsList.add(timestampMap);
        paramsList.add(signTypeMap);
        String codeStr = ParamsUtils.getMi(paramsList);
        params.put("sign", codeStr);
        // An empty sess_id is sent when none is stored, as before the first successful reply.
        params.put("sess_id", mLoginSP.getString("sess_id", ""));
    }

    /**
     * 获取完整的URL
     * @return
     */
    protected abstract String getURL();

    /**
     * 解析返回的数据，解析成功返回true，否则返回false
     * @param json
     * @return
     * @throws JSONException
     */
    protected abstract boolean analysisOutput(String json) throws JSONException;

    /**
     * 一次性注入全部参数
     */
    private final void injectParams(){
        // Clearing first drops the values from any earlier run of the same object.
        // getDeclaredFields sees only fields declared by the concrete class, so annotated fields
        // inherited from a superclass are not sent. Field names become the parameter keys.
        params.clear();
        Class clazz = getClass();
        Field[] fs = clazz.getDeclaredFields();
        for (Field f : fs) {
            WebAPIParams p = f.getAnnotation(WebAPIParams.class);
            if (p != null) {
                try {
                    f.setAccessible(true);
                    // setAccessible lets private annotated fields be read. A null value is later
                    // sent as an empty string.
                    params.put(f.getName(), f.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 发送post请求
     * @param listener
     */
    public final void doHttpPost(WebAPIListener listener){
        // Each doHttp method replaces the stored listener, so if one object runs overlapping
        // requests, all later results go to the last listener.
        this.listener = listener;
        doConnectInBackground("post");
    }

    /**
     * 发送get请求
     * @param listener
     */
    public final void doHttpGet(WebAPIListener listener){
        this.listener = listener;
        doConnectInBackground("get");
    }

    /**
     * 发送put请求
     * @param listener
     */
    public final void doHttpPut(WebAPIListener listener){
        this.listener = listener;
        doConnectInBackground("put");
    }

    /**
     * 发送delete请求
     * @param listener
     */
    public final void doHttpDelete(WebAPIListener listener){

        this.listener = listener;
        doConnectInBackground("delete");
    }

    /**
     * 连接服务器
     */
    private void doConnectInBackground(String mode){
        // The request is refused when isLoginRequest is false (absent reads as true), an expiry
        // has been stored, and that expiry lies before now. Both values are in seconds; for
        // example, expires 1000 with now 1500 leads to the login screen. In that case the session
        // id is cleared, LoginActivity starts, the context, which must be an Activity here,
        // finishes, and the listener gets no callback.
        boolean isLoginRequest=mLoginSP.getBoolean("isLoginRequest",true);
        long historyTime=mLoginSP.getLong("expires",0);
        long currentTime=System.currentTimeMillis()/1000;
        Date historyDate=new Date(historyTime);
        Date currentDate=new Date(currentTime);
        if(!isLoginRequest&&(historyTime!=0)&&historyDate.getTime()<currentDate.getTime()){
            mLoginSPEditor.putString("sess_id","");
            mLoginSPEditor.apply();
            mLoginSPEditor.commit();
            context.startActivity(new Intent(context, LoginActivity.class));
            ((Activity)context).finish();
        }else {
            if(listener != null){
                listener.onStart();
            }
            // Subclass fields are injected before getParams runs, so a common parameter overwrites
            // a field of the same name.
            injectParams();
            getParams(params);
            // Resetting the flag lets an object that was cancelled earlier deliver results again.
            canceled = false;
            if(test){
                try {
                    log("测试模式");
                    if(analysisOutput("")){
                        sendMessage(SUCCESS, "");
                    } else {
                        sendMessage(ERROR_DATA, "解析数据出现异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(ERROR_DATA, "解析数据出现异常");
                }
            } else {
                String url = getURL();
                String fullURL = "";
                String logParams = "";
                log("开始访问："+url);
                Request.Builder builder = new Request.Builder();
                builder.tag(callTag);
                FormEncodingBuilder formBody = new FormEncodingBuilder();
                Iterator iter = params.entrySet().iterator();

                //请求参数
                while (iter.hasNext()){
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = entry.getKey().toString();
                    // Each parameter goes into the form body for post, put and delete, and into a
                    // query string for get. Values are URL-encoded only in the query string, and
                    // the session id is masked as *** in the log.
                    String val = entry.getValue() == null ? "" : entry.getValue().toString();
                    formBody.add(key, val);
                    fullURL += key + "=" + Uri.encode(val) + (iter.hasNext() ? "&" : "");
                    // 会话ID不写入日志
                    String logVal = "sess_id".equals(key) ? "***" : val;
                    logParams += key + "=" + logVal + (iter.hasNext() ? "&" : "");
                    log("参数："+key+"="+logVal);
                }

                Request request = null;
                if(mode.equals("post")){
                    request = (new Request.Builder())
                            .url(url)
                            .post(formBody.build())
                            .tag(callTag)
                            .build();
                } else if(mode.equals("put")){
                    request = (new Request.Builder())
                            .url(url)
                            .put(formBody.build())
                            .tag(callTag)
                            .build();
                } else if(mode.equals("delete")){
                    request = (new Request.Builder())
                            .url(url)
                            .delete(formBody.build())
                            .tag(callTag)
                            .build();
                } else {
                    // For get, the query string is appended after a question mark to the URL from
                    // getURL, and no body is sent.
                    fullURL = url + "?" + fullURL;
                    log("full_url："+url + "?" + logParams);
                    request = (new Request.Builder())
                            .url(fullURL)
                            .tag(callTag)
                            .build();
                }

                // enqueue runs the call on an OkHttp thread, so both callbacks below reach the
                // listener only through sendMessage and the Handler.
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        sendMessage(ERROR_NETWORK, "网络异常，请检查网络连接");
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String result = response.body().string();
                        log("返回结果："+result);
                        // An empty body counts as a server error, not a parse error.
                        if(result == null || result.equals("")){
                            sendMessage(ERROR_SERVER, "服务器未返回正确数据");
                        } else {
                            try {
                                result = preHandle(result);
                                // If preHandle returns null, no message is sent, so the listener
                                // receives neither a result nor onFinish.
                                if(result != null){
                                    if (analysisOutput(result)){
                                        // The reply is stored only after analysisOutput accepts
                                        // it. If sess_id or expires is missing, getString or
                                        // getLong throws and the call ends with ERROR_DATA instead
                                        // of SUCCESS. The stored expiry drives the check at the
                                        // start of the next request.
                                        JSONObject rootObj=new JSONObject(result);
                                        mLoginSPEditor.putString("sess_id",rootObj.getString("sess_id"));
                                        mLoginSPEditor.putLong("expires",rootObj.getLong("expires"));
                                        mLoginSPEditor.apply();
                                        mLoginSPEditor.commit();
                                        sendMessage(SUCCESS, result);
                                    } else {
                                        sendMessage(ERROR_DATA, "数据解析异常");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendMessage(ERROR_DATA, "后台数据解析异常");
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * 解析前的预处理
     * @param result
     * @return
     * @throws JSONException
     */
    protected String preHandle(String result) throws JSONException{
        // Subclasses can override this to rewrite or unwrap the body before parsing; returning
        // null suppresses any result.
        return result;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the WebAPI. That thread must have a Looper, and all listener callbacks run on
     * it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(listener != null){
                if(msg.what == SUCCESS){
                    // onFinish runs after both outcomes, always after onSuccess or onFail.
                    listener.onSuccess(msg.obj.toString());
                } else {
                    listener.onFail(msg.what, msg.obj.toString());
                }
                listener.onFinish();
            }
        };
    };

    public void sendMessage(int what, Object obj){
        // Results produced after cancel are discarded, but a message already queued before cancel
        // is still delivered.
        if(canceled == false){
            handler.obtainMessage(what, obj)
                    .sendToTarget();
        }
    }

    private void log(String text){
        if(debug){
            Log.d(TAG, text);
        }
    }

    /**
     * 设置证书,该方法要在请求前执行，一般放在Application初始化的时候执行。
     * @param keyInput 如果用的是单项认证，设置为null，
     *                 双向认证的话，keyInput是服务器端提供的Key文件
     * @param password 如果用的是单项认证，设置为null，
     *                 双向认证的话，password是服务器端提供的Key文件密码
     * @param certificates  服务器端提供的证书文件
     */
    public static void setCertificates(InputStream keyInput, String password, InputStream... certificates){
        // Each certificate stream is loaded into an empty default-type KeyStore under the aliases
        // "0", "1" and so on, then closed. A trust manager built from that store backs the shared
        // client's new socket factory, and when a client key file is given, a BKS store also
        // supplies key managers. Any exception, including the missing-password one thrown below,
        // is only printed, and the client keeps its previous socket factory.
        if(mOkHttpClient == null){
            mOkHttpClient = new OkHttpClient();
        }
        try{
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for(InputStream certificate : certificates){
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if(certificate != null){
                        certificate.close();
                    }
                } catch (IOException e) { }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            if(keyInput != null){
                if(password == null){
                    throw new UnsupportedOperationException("密钥的密码为空");
                }else {
                    KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                    clientKeyStore.load(keyInput, password.toCharArray());
                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance
                            (KeyManagerFactory.getDefaultAlgorithm());
                    keyManagerFactory.init(clientKeyStore, password.toCharArray());
                    sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                            new SecureRandom());
                }
            }else {
                sslContext.init(null,trustManagerFactory.getTrustManagers(),new SecureRandom());
            }
            mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 不需要实现自己类即可直接请求的Builder
     */
    public static class Builder {
        /**
         * Builds a WebAPI without a named subclass. The anonymous class sends only the added
         * parameters to the given URL and accepts any reply.
         */
        String url;
        Context context;
        HashMap<String, Object> map;

        public Builder(Context context){
            this.context = context;
            map = new HashMap<>();
        }

        public Builder url(String url){
            this.url = url;
            return this;
        }

        public Builder addParam(String key, Object value){
            map.put(key, value);
            return this;
        }

        public WebAPI create(){
            return new WebAPI(context) {
                @Override
                protected void getParams(HashMap<String, Object> params) {
                    // Overriding getParams drops the common parameters, so no format, timestamp,
                    // sign or sess_id is added. For a duplicate key, the last addParam value wins.
                    params.putAll(map);
                }

                @Override
                protected String getURL() {
                    return url;
                }

                @Override
                protected boolean analysisOutput(String json) throws JSONException {
                    // Accepting every reply still runs it through the sess_id and expires storage
                    // step, so a reply lacking either key ends in onFail with ERROR_DATA.
                    return true;
                }
            };
        }
    }

}
