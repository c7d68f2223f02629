/*
 * Reports errors to the server as basic logs: initialize stores the context and installs two
 * hooks, a logging listener that forwards assert-level messages and a default uncaught-exception
 * handler that forwards crashes. Both build a body and call writeLog, which queues a task on the
 * shared pool that adds device, locale, SDK and app fields and sends the log. Until initialize has
 * run, writeLog sends nothing and returns null, and the crash handler waits briefly for its log
 * before handing off to the previously installed handler.
 */
package com.welrador.zinny.core;

import android.content.Context;
import android.util.Log;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZSystem;
import com.welrador.zinny.common.LocaleManager;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.openapi.OpenApiService;
import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.NetworkUtil;
import com.welrador.zinny.util.TelephonyUtil;
import com.welrador.zinny.util.VersionUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Error log 를 관리하는 서비스
 *
 * @hide
 */
public class ErrorLogManager {

    private static final String TAG = "ErrorLogManager";

    private static Context ctx;


    /**
     * Error log 를 초기화한다.
     *
     * @param context Application Context
     */
    public static void initialize(Context context) {
        // The context must be set before the hooks are installed, because writeLog checks it to
        // decide whether to send anything.
        ctx = context;
        initErrorLog();
    }

    /**
     * Error log 를 기록한다
     *
     * @param code 로그 코드
     * @param tag1 로그 정보
     * @param tag2 로그 정보
     * @param logBody Log body
     * @return the queued write, or null when not initialized
     */
    public static Future<?> writeLog(
            final String code, final String tag1, final String tag2, final Map<String, Object> logBody) {
        NZLog.v(TAG, "writeLog: " + code + " : " + tag1 + " : " + tag2 + " : " + logBody);
        // Stays null when uninitialized, which callers such as the crash handler check before
        // waiting on it.
        FutureTask<Void> task = null;
        if (ctx != null) {
            task = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                    // The code gets an android prefix, so the crash handler's ClientCrash is sent
                    // as androidClientCrash.
                    String logCode = "android" + code;
                    Map<String, Object> commonBody = new LinkedHashMap<String, Object>();
                    // Caller fields go in first, so a caller key with the same name as a common
                    // field, such as lang, is replaced by the common value.
                    if (logBody != null) {
                        commonBody.putAll(logBody);
                    }
                    commonBody.put("country", LocaleManager.getCountryCode());
                    commonBody.put("lang", LocaleManager.getLanguageCode());
                    commonBody.put("telecom", TelephonyUtil.getNetworkOperatorName(ctx));
                    commonBody.put("network", NetworkUtil.getNetworkType(ctx));
                    commonBody.put("deviceModel", DeviceUtil.getDeviceModel());
                    commonBody.put("os", NZSystem.getOSName());
                    commonBody.put("osVer", VersionUtil.getOSVersion());
                    commonBody.put("deviceId", DeviceUtil.getDeviceId(ctx));
                    commonBody.put("sdkVer", SdkManager.getSdkVersion());

                    Configuration configuration = CoreManager.getInstance().getConfiguration();
                    // App fields are added only when the core configuration is present; otherwise
                    // the log is sent without them.
                    if (configuration != null) {
                        commonBody.put("appId", configuration.getAppId());
                        commonBody.put("appVer", configuration.getAppVersion());
                        commonBody.put("market", configuration.getMarket());
                    }

                    NZResult<Void> result = OpenApiService.writeBasicLog(logCode, tag1, tag2, commonBody);
                    // A failed send is only logged; nothing is retried.
                    if (!result.isSuccess()) {
                        NZLog.i(TAG, "writeLog(result): " + result);
                    }
                }
            }, null);
            // The FutureTask records any exception from the send itself, so it shows up to whoever
            // calls get rather than in the pool wrapper's catch.
            ThreadPoolManager.run(task);
        }
        return task;
    }


    /*
     * Error log 관련 리스너 설정을 한다
     */
    private static void initErrorLog() {
        // NZLog error logging listener
        NZLog.addLoggingEventListener(new NZLog.NZLoggingEventListener() {

            @Override
            public void onLog(int level, String tag, String msg, Throwable error) {
                // Only assert-level messages are forwarded as error logs.
                if (level == Log.ASSERT) {
                    String log = "[" + tag + "] " + msg;
                    if (error == null) {
                        // A fresh Throwable supplies the call stack at the logging point when no
                        // error was passed.
                        error = new Throwable();
                    }
                    log += " > " + getStackTraceString(error);
                    if (error.getCause() != null) {
                        log += " > " + getStackTraceString(error.getCause());
                    }

                    Map<String, Object> logBody = new LinkedHashMap<String, Object>();
                    logBody.put("message", log);

                    writeLog("ErrorLog", null, null, logBody);
                }
            }
        });

        // Client crash log
        final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                NZLog.e(TAG, "uncaughtException in " + thread, throwable);
                String log = getStackTraceString(throwable);
                if (throwable.getCause() != null) {
                    log += " > " + getStackTraceString(throwable.getCause());
                }

                Map<String, Object> logBody = new LinkedHashMap<String, Object>();
                logBody.put("exception", log);

                // Write client crash log, and let it be sent before the default handler ends the process
                Future<?> crashLog = writeLog("ClientCrash", null, null, logBody);
                try {
                    if (crashLog != null) {
                        // Waits at most three seconds for the send, so a slow or unreachable
                        // server cannot hold the dying thread indefinitely.
                        crashLog.get(3, TimeUnit.SECONDS);
                    }
                } catch (Exception e) {
                    // Not sent in time: go on to the default handler.
                }

                // Handing off afterwards keeps the platform's normal crash behavior once the log
                // has had its chance to go out.
                if (defaultUEH != null) {
                    defaultUEH.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /*
     * Throwable 에서 로그로 작성 가능한 Stack trace 정보를 추출한다
     */
    private static String getStackTraceString(Throwable error) {
        if (error != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(error.toString() + " : ");
            // Caps the trace at 20 frames; for example a 50-frame error gives its toString, then
            // its first 20 frames, each followed by " > ".
            int size = 0;
            for (StackTraceElement ste : error.getStackTrace()) {
                sb.append(ste.toString());
                sb.append(" > ");
                size++;
                if (size >= 20) {
                    break;
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

}
