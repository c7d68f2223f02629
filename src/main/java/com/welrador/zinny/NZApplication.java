package com.welrador.zinny;

import android.app.Activity;
import android.os.AsyncTask;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.core.ErrorLogManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This API provides functions for initialization and lifecycle management.
 */
public class NZApplication {

    private static final String TAG = "NZApplication";

    /**
     * Developers cannot instantiate this class
     */
    private NZApplication() {
    }


    /**
     * Retrieve SDK version.
     *
     * @return SDK version
     */
    public static String getSdkVersion() {
        return CoreImpl.getSdkVersion();
    }


    /**
     * Retrieve SDK configurations.
     *
     * @return SDK configurations
     */
    public static NZConfiguration getConfiguration() {
        return CoreImpl.getConfiguration();
    }


    /**
     * Initialize Zinny SDK
     *
     * @param activity Activity for start method
     */
    public static void initialize(final Activity activity) {
        // Initialization runs on a pool thread, not the calling thread.
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                NZResult<Void> initResult = CoreImpl.initialize(activity);
                NZLog.i(TAG, "initialize: " + initResult);

                // A failed init is only logged as "InitError". Nothing reports it to the caller of
                // initialize, which has already returned by then.
                if (!initResult.isSuccess()) {
                    // The whole init result goes into the log body under "result". LinkedHashMap
                    // keeps the key order as inserted.
                    Map<String, Object> logBody = new LinkedHashMap<String, Object>();
                    logBody.put("result", initResult);

                    ErrorLogManager.writeLog("InitError", null, null, logBody);
                }
            }
        });
    }


    /**
     * Initialize SDK and then start it.
     *
     * @param activity Activity for start method
     */
    public static NZResult<Boolean> start(Activity activity) {
        NZLog.d(TAG, "start:" + activity);

        NZResult<Boolean> result;

        try {
            // A null activity is rejected with 4000 before init runs, so no InitError log is
            // written for it.
            if (activity == null) {
                result = NZResult.getResult(4000, "activity is null");
                return result;
            }

            // start always runs init first, even if initialize was called earlier. A failed init
            // returns here, so CoreImpl.start is never reached.
            NZResult<Void> initResult = CoreImpl.initialize(activity);
            NZLog.i(TAG, "initResult: " + initResult);

            if (!initResult.isSuccess()) {
                Map<String, Object> logBody = new LinkedHashMap<String, Object>();
                logBody.put("result", initResult);

                ErrorLogManager.writeLog("InitError", null, null, logBody);

                // Converts the Void init result into a Boolean one. The init code and description
                // pass through unchanged and the value is false, so the caller still sees why init
                // failed.
                result = NZResult.getResult(initResult.getCode(), initResult.getDescription(), false);
                return result;
            }

            result = CoreImpl.start(activity);
            NZLog.i(TAG, "startResult: " + result);


        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            // Any exception from init or start becomes code 3000, with the exception text as
            // description and value false. An Exception therefore never escapes start(Activity) to
            // its caller.
            result = NZResult.getResult(3000, e.toString(), false);
        }


        return result;
    }


    /**
     * Call asynchronous start API and return the result.
     *
     * @param activity Activity for start method
     * @param callback Callback when the start API is finished.
     */
    public static void start(final Activity activity, final NZResultCallback<Boolean> callback) {
        AsyncTask<Object, Integer, NZResult<Boolean>> async = new AsyncTask<Object, Integer, NZResult<Boolean>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Boolean> doInBackground(Object... params) {
                // Runs the synchronous start off the main thread. Per AsyncTask, onPostExecute
                // then delivers the result on the main thread.
                return start(activity);
            }

            @Override
            protected void onPostExecute(NZResult<Boolean> result) {
                // With a null callback the work still runs and only the result is dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        };

        AsyncTaskManager.execute(async);
    }


    /**
     * Synchronous resume.
     *
     * @param activity Activity for resume method
     * @return result
     */
    public static NZResult<Void> resume(Activity activity) {
        NZLog.d(TAG, "resume");

        return CoreImpl.resume(activity);
    }


    /**
     * Asynchronous resume.
     *
     * @param activity Activity for resume method
     * @param callback callback when the resume API is finished
     */
    public static void resume(final Activity activity, final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> async = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return resume(activity);
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        };

        AsyncTaskManager.execute(async);
    }


    /**
     * Resume with specified idp account
     *
     * @param activity Activity for resume method
     * @param account  specified idp account
     * @return result
     */
    public static NZResult<Void> resume(Activity activity, NZIdpAccount account) {
        NZLog.d(TAG, "resume: " + account);

        // Both checks return code 4000 before CoreImpl is reached. Activity is checked first, so
        // when both are null the description names the activity.
        if (activity == null) {
            return NZResult.getResult(4000, "activity is null");
        }

        if (account == null) {
            return NZResult.getResult(4000, "account is null");
        }


        return CoreImpl.resume(activity, account);
    }


    /**
     * Asynchronous call to resume API with specified idp account
     *
     * @param activity Activity for resume method
     * @param account  specified idp account
     * @param callback callback when resume API is finished
     * @see #resume(Activity, NZIdpAccount)
     */
    public static void resume(final Activity activity, final NZIdpAccount account, final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> async = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return resume(activity, account);
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        };

        AsyncTaskManager.execute(async);
    }


    /**
     * Pause the SDK.
     */
    public static NZResult<Void> pause() {
        NZLog.d(TAG, "pause");

        return CoreImpl.pause();
    }


    /**
     * Asynchronous call pause API
     *
     * @param callback callback when the pause API finished
     * @see #pause()
     */
    public static void pause(final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> async = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return pause();
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        };

        AsyncTaskManager.execute(async);
    }


    /**
     * Inject interface broker to interface broker handler
     */
    static void initInterfaceBroker() {
        // Each route string maps a broker request onto the matching public method here. Broker
        // callers therefore get the same results, including the 4000 checks.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.resume", new InterfaceBrokerHandler.InterfaceBroker() {
            @SuppressWarnings("unchecked")
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                NZResult<Void> result;

                // The presence of the "account" key selects the account overload, whatever its
                // value. The cast is unchecked, so the value is expected to be a Map<String,
                // String>.
                if (request.containsParameterKey("account")) {
                    NZIdpAccount account = new NZIdpAccount((Map<String, String>) request.getParameter("account"));
                    result = resume(activity, account);
                } else {
                    result = resume(activity);
                }

                return result;
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.pause", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                return pause();
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.getSdkVersion", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String sdkVersion = getSdkVersion();

                // The version is returned under the single key "sdkVersion" in the success
                // content.
                Map<String, Object> content = new LinkedHashMap<String, Object>();
                content.put("sdkVersion", sdkVersion);

                return NZResult.getSuccessResult(content);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.getConfiguration", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                NZConfiguration config = getConfiguration();

                // The configuration object is returned under the single key "configuration" in the
                // success content.
                Map<String, Object> content = new LinkedHashMap<String, Object>();
                content.put("configuration", config);

                return NZResult.getSuccessResult(content);
            }
        });
    }


    /**
     * The result types match the start (Boolean) and resume (Void) calls they report.
     */
    public interface NZLifecycleCallbacks {
        /**
         * callback for start API.
         *
         * @param result start result
         */
        void onStart(NZResult<Boolean> result);


        /**
         * callback for resume API.
         *
         * @param result resume result
         */
        void onResume(NZResult<Void> result);
    }

}
