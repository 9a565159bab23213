/*
 * Callback interface with start and finish hooks, plus callbacks for a success body and for an
 * error code with a message.
 */
package cn.melveren.tvbusiness.common.webapi;

/**
 * WebAPI请求的回调，均在主线程执行
 */
public interface WebAPIListener {
    void onStart();

    void onFinish();

    void onSuccess(String result);

    void onFail(int errCode, String errMessage);
}
