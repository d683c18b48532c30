/*
 * Runs a Retrofit Observable on the io scheduler, delivers its result on the main thread to an
 * OnApiCallBackListener, and turns every failure into a {"code","msg"} envelope. The two public
 * execute variants differ only in the Params flags they pass to the private execute. Failures come
 * from three sources: a JSONObject body whose code is not "0", an HTTP error whose body is read by
 * errorEnvelope, or any other throwable (code "-1"). Each one ends in fail, which either reports
 * an expired login or shows the msg, and then calls onFail.
 */
package com.alnedex.common.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.widget.LoadingView;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

import retrofit2.HttpException;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a Retrofit Observable (ServiceManager.createService(...).foo()): subscribes on the io
 * scheduler, observes on the main thread and answers the OnApiCallBackListener.
 * {@link #execute} shows LoadingView over the activity while the call runs and the error's msg as
 * a toast; {@link #executeWithoutShowErrorAndDialog} shows neither. An expired login (code "401"
 * or HTTP 401) is handled as RequestInterceptor does.
 */
@EBean
public class ApiProcess {

    /**
     * The injected root context; it is used only to reach NetManager when a login expires, never
     * for toasts or LoadingView.
     */
    @RootContext
    Context mContext;

    /**
     * The parameters of a call (the map is what the service method sends) and how it is run.
     */
    public static class Params extends HashMap<String, Object> {

        /**
         * A Params built directly defaults to no dialog but error toasts on; both execute variants
         * set the two flags explicitly.
         */
        private boolean mShowDialog = false;
        private boolean mShowError  = true;

        public static Params build() {
            return new Params();
        }

        public Params param(String key, Object value) {
            put(key, value);
            return this;
        }

        public Params setShowDialog(boolean showDialog) {
            mShowDialog = showDialog;
            return this;
        }

        public boolean isShowDialog() {
            return mShowDialog;
        }

        public Params setShowError(boolean showError) {
            mShowError = showError;
            return this;
        }

        public boolean isShowError() {
            return mShowError;
        }
    }

    public <T> Subscription execute(Context context, Observable<T> observable, OnApiCallBackListener<T> listener) {
        return execute(context, observable, listener, Params.build().setShowDialog(true).setShowError(true));
    }

    public <T> Subscription executeWithoutShowErrorAndDialog(Context context, Observable<T> observable,
                                                             OnApiCallBackListener<T> listener) {
        return execute(context, observable, listener, Params.build().setShowDialog(false).setShowError(false));
    }

    private <T> Subscription execute(final Context context, Observable<T> observable,
                                     final OnApiCallBackListener<T> listener, final Params params) {
        // LoadingView needs an activity, so a non-Activity context runs the call with no dialog
        // even when showDialog is set; the same flag decides whether onCompleted or onError hides
        // it.
        final boolean loading = params.isShowDialog() && context instanceof Activity;
        if (loading) LoadingView.show(context);
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        if (loading) LoadingView.hide(context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loading) LoadingView.hide(context);
                        JSONObject envelope = null;
                        // Two HttpException types are checked because the shared retrofit2 one and
                        // the RxJava adapter's one can both arrive here.
                        if (e instanceof HttpException || e instanceof retrofit2.adapter.rxjava.HttpException) {
                            retrofit2.Response<?> response = e instanceof HttpException
                                    ? ((HttpException) e).response() : ((retrofit2.adapter.rxjava.HttpException) e).response();
                            envelope = errorEnvelope(response);
                            // An HTTP 401 skips the no-answer fallback and the toast; the listener
                            // still gets the parsed envelope through fail.
                            if (response != null && response.code() == 401) {
                                fail(context, params, listener, envelope, true);
                                return;
                            }
                        }
                        // Reached for network or parse errors, or an HTTP error without a readable
                        // body; these become {"code":"-1","msg":MSG_NO_ANSWER}.
                        if (envelope == null) {
                            envelope = RequestInterceptor.buildErrorEnvelope(RequestInterceptor.CODE_NO_ANSWER,
                                    RequestInterceptor.MSG_NO_ANSWER);
                        }
                        fail(context, params, listener, envelope, false);
                    }

                    @Override
                    public void onNext(T t) {
                        // Only JSONObject bodies are checked against the envelope; a Gson-typed
                        // body always goes to onSuccess, so for it a non-"0" code never reaches
                        // onFail.
                        if (t instanceof JSONObject && !RequestInterceptor.isRespSuccess((JSONObject) t)) {
                            fail(context, params, listener, (JSONObject) t,
                                    RequestInterceptor.CODE_EXPIRED.equals(RequestInterceptor.getRespCode((JSONObject) t)));
                            return;
                        }
                        if (listener != null) listener.onSuccess(t);
                    }
                });
    }

    /**
     * Returns null only when there is no error body; otherwise it returns an envelope. For
     * example, a 500 with an HTML body yields {"code":"500","msg":MSG_NO_ANSWER}, while a JSON
     * body that has "code" is used as it is.
     */
    private static JSONObject errorEnvelope(retrofit2.Response<?> response) {
        if (response == null || response.errorBody() == null) return null;
        try {
            JSONObject envelope = new JSONObject(response.errorBody().string());
            if (envelope.has(RequestInterceptor.KEY_CODE)) return envelope;
        } catch (Exception e) {
            // not an envelope
        }
        return RequestInterceptor.buildErrorEnvelope(String.valueOf(response.code()), RequestInterceptor.MSG_NO_ANSWER);
    }

    private <T> void fail(Context context, Params params, OnApiCallBackListener<T> listener, JSONObject envelope,
                          boolean expired) {
        if (expired) {
            // An expired login shows no toast, even when showError is set, because NetManager
            // handles the expiry.
            NetManager_.getInstance_(mContext).onLoginExpired();
        } else if (params.isShowError() && context != null) {
            String msg = RequestInterceptor.getRespMsg(envelope);
            if (!TextUtils.isEmpty(msg)) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        // onFail runs after the expiry handling or the toast, so by the time the listener sees the
        // envelope, those side effects have already happened.
        if (listener != null) listener.onFail(context, params, envelope);
    }
}
