package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.log.LogBucketService;

import java.util.Map;

public class NZLogBucket {
    /**
     * Tag passed to every NZLog call in this class, so all of its debug and error lines can be
     * filtered together.
     */
    private static final String TAG = "NZLogBucket";

    /**
     * The context argument is not used. This only registers the broker handlers, so broker
     * requests for the LogBucket keys can reach this class only after initialize has run.
     */
    static void initialize(Context context) {
        initInterfaceBroker();
    }

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private NZLogBucket() {

    }

    /**
     * 엑션로그.
     * @param logBody tag와 data를 포함한 로그데이터.
     * @return 전송결과.
     */
    public static NZResult<Void> writeActionLog(final Map<String, Object> logBody) {
        // The whole map is appended through its toString, so every key and value of the log body
        // shows up in debug output.
        NZLog.d(TAG, "writeActionLog: " + logBody);
        NZResult<Void> result;
        try {
            // The authorization check comes before any argument is used. An unauthorized call
            // reports this method's name to CoreManager and returns code 3002 without ever calling
            // LogBucketService.
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZLogBucket.writeActionLog");
                result = NZResult.getResult(3002);
                // Returning inside the try still leaves the catch armed for the code above it. If
                // sendNotAuthLog itself throws, the caller gets code 4001 instead of 3002.
                return result;
            }

            // logBody is not checked for null or emptiness here; it is handed to LogBucketService
            // as given.
            NZResult<Void> bucketResult = LogBucketService.writeActionLog(logBody);

            // The service result is passed through NZResult.getResult rather than returned as-is,
            // so callers always receive an object built by NZResult.
            result = NZResult.getResult(bucketResult);
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 엑션로그.
     * @param logBody tag와 data를 포함한 로그데이터.
     * @param callback 전송결과.
     */
    public static void writeActionLog(final Map<String, Object> logBody,
                                      final NZResultCallback<Void> callback) {
        // Asynchronous form: the work runs in doInBackground and the result is delivered in
        // onPostExecute. Under AsyncTask's contract that happens on the main thread. onPreExecute
        // does nothing.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            protected void onPreExecute() {
            }

            protected NZResult<Void> doInBackground(Object... param) {
                // This resolves to the one-argument overload, which does the auth check and the
                // service call; it does not recurse into this method.
                return writeActionLog(logBody);
            }

            protected void onPostExecute(NZResult<Void> result) {
                // A null callback is allowed. The log is still sent, but the result is simply
                // dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        // Which executor runs the task, serial or parallel, is decided by AsyncTaskManager, not
        // here.
        AsyncTaskManager.execute(task);
    }

    /**
     * 네트워크속도 로그.
     * @param logBody tag와 data를 포함한 로그데이터.
     * @return 전송결과.
     */
    public static NZResult<Void> writeNetworkLog(final Map<String, Object> logBody) {
        NZLog.d(TAG, "writeNetworkLog: " + logBody);
        NZResult<Void> result;
        try {
            // Same sequence as writeActionLog: auth gate with code 3002, service call, wrap, and
            // 4001 on any exception.
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZLogBucket.writeNetworkLog");
                result = NZResult.getResult(3002);
                return result;
            }

            // Routes to LogBucketService's map-based network log writer; no fields of logBody are
            // required at this layer.
            NZResult<Void> bucketResult = LogBucketService.writeNetworkLog(logBody);

            result = NZResult.getResult(bucketResult);
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 네트워크속도 로그.
     * @param logBody tag와 data를 포함한 로그데이터.
     * @param callback 전송결과.
     */
    public static void writeNetworkLog(final Map<String, Object> logBody,
                                       final NZResultCallback<Void> callback) {
        // Mirrors the asynchronous writeActionLog: the one-argument writeNetworkLog runs in the
        // background and the callback, if non-null, receives its result.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            protected void onPreExecute() {
            }

            protected NZResult<Void> doInBackground(Object... param) {
                return writeNetworkLog(logBody);
            }

            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }

    /**
     * 전투로그.
     * @param logBody tag와 data를 포함한 로그데이터.
     * @return 전송결과.
     */
    public static NZResult<Void> writeRoundLog(final Map<String, Object> logBody) {
        NZLog.d(TAG, "writeRoundLog: " + logBody);
        NZResult<Void> result;
        try {
            // Same gate as the other map-based writers. The method name sent to CoreManager is
            // what tells these rejected calls apart.
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZLogBucket.writeRoundLog");
                result = NZResult.getResult(3002);
                return result;
            }

            // Routes to LogBucketService's round-log writer with the map unchanged.
            NZResult<Void> bucketResult = LogBucketService.writeRoundLog(logBody);

            result = NZResult.getResult(bucketResult);
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 전투로그.
     * @param logBody tag와 data를 포함한 로그데이터.
     * @param callback 전송결과.
     */
    public static void writeRoundLog(final Map<String, Object> logBody,
                                     final NZResultCallback<Void> callback) {
        // Background wrapper around the one-argument writeRoundLog; a null callback discards the
        // result.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            protected void onPreExecute() {
            }

            protected NZResult<Void> doInBackground(Object... param) {
                return writeRoundLog(logBody);
            }

            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }

    /**
     * 플레이어 로그.
     * @param code 로그코드.
     * @param tag1 tag 1.
     * @param tag2 tag 2.
     * @param logBody 데이터.
     * @return 전송결과.
     */
    @Deprecated
    public static NZResult<Void> sendLog(final String code, final String tag1, final String tag2,
                                         final Map<String, Object> logBody) {
        // Each argument is concatenated, so null values appear as the text "null" in the debug
        // line.
        NZLog.d(TAG, "sendLog : " + code + " : " + tag1 + " : " + tag2 + " : " + logBody);
        NZResult<Void> result;
        try {
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZLogBucket.sendLog");
                result = NZResult.getResult(3002);
                return result;
            }

            // Only code is required. TextUtils.isEmpty treats both null and "" as empty. tag1,
            // tag2 and logBody may be null. This check runs after the auth check. For example, an
            // unauthorized call with code "" returns 3002, not 4000.
            if (TextUtils.isEmpty(code)) {
                result = NZResult.getResult(4000, "code is null");
                return result;
            }

            // Uses the service's player-log writer, which takes the code and both tags separately
            // from the body map.
            NZResult<Void> bucketResult = LogBucketService.writePlayerLogForApp(code, tag1, tag2, logBody);

            result = NZResult.getResult(bucketResult);
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 플레이어 로그.
     * @param code 로그코드.
     * @param tag1 tag 1.
     * @param tag2 tag 2.
     * @param logBody 데이터.
     * @param callback 전송결과.
     */
    @Deprecated
    public static void sendLog(final String code, final String tag1, final String tag2,
                               final Map<String, Object> logBody, final NZResultCallback<Void> callback) {
        // Background wrapper around the four-argument sendLog; the callback sees whichever of
        // 3002, 4000, 4001 or the wrapped service result that call produced.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            protected void onPreExecute() {
            }

            protected NZResult<Void> doInBackground(Object... param) {
                return sendLog(code, tag1, tag2, logBody);
            }

            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }

    /**
     * 이벤트로그
     * @param eventId 이벤트 ID
     * @param eventData 로그 데이터
     * @return 전송결과
     */
    @Deprecated
    public static NZResult<Void> sendEventLog(final String eventId, final Map<String, Object> eventData) {
        // Same auth-then-validate order as sendLog, with eventId as the only required value.
        NZLog.d(TAG, "sendEventLog : " + eventId + " : " + eventData);
        NZResult<Void> result;
        try {
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZLogBucket.sendEventLog");
                result = NZResult.getResult(3002);
                return result;
            }

            // Null or "" eventId yields code 4000 with the message "eventId is null" in both
            // cases. eventData is not checked.
            if (TextUtils.isEmpty(eventId)) {
                result = NZResult.getResult(4000, "eventId is null");
                return result;
            }

            NZResult<Void> bucketResult = LogBucketService.writeEventLog(eventId, eventData);

            result = NZResult.getResult(bucketResult);
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 이벤트로그
     * @param eventId 이벤트 ID
     * @param eventData 로그 데이터
     * @param callback 전송결과
     */
    @Deprecated
    public static void sendEventLog(final String eventId, final Map<String, Object> eventData,
                                       final NZResultCallback<Void> callback) {
        // Runs the two-argument sendEventLog off the calling thread and reports its result to the
        // callback when one is given.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            protected void onPreExecute() {
            }

            protected NZResult<Void> doInBackground(Object... param) {
                return sendEventLog(eventId, eventData);
            }

            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }

    /**
     * 엑션로그.
     * @param category 카테고리.
     * @param action 엑션.
     * @param grade 등급.
     * @param label 기타발생 클라이언트.
     * @param valueStr 내용.
     * @param valueNo 값.
     * @return 전송결과.
     */
    @Deprecated
    public static NZResult<Void> sendActionLog(final String category, final String action,
                                               final Long grade, final String label, final String valueStr, final Long valueNo) {
        NZLog.d(TAG, "sendActionLog: " + category + " : " + action
                + " : " + grade + " : " + label + " : " + valueStr + " : " + valueNo);
        NZResult<Void> result;
        // Checks run in a fixed order: authorization, then category, then action. Only the first
        // failing check is reported.
        try {
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZLogBucket.sendActionLog");
                result = NZResult.getResult(3002);
                return result;
            }

            // If both category and action are empty, the result names category, because its check
            // comes first.
            if (TextUtils.isEmpty(category)) {
                result = NZResult.getResult(4000, "category is null");
                return result;
            }

            if (TextUtils.isEmpty(action)) {
                result = NZResult.getResult(4000, "action is null");
                return result;
            }

            // This is the service's six-argument action-log writer, separate from the map-based
            // writeActionLog. grade, label, valueStr and valueNo are passed as given, including
            // null.
            NZResult<Void> bucketResult = LogBucketService.writeActionLog(
                    category, action, grade, label, valueStr, valueNo);

            result = NZResult.getResult(bucketResult);
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 엑션로그.
     * @param category 카테고리.
     * @param action 엑션.
     * @param grade 등급.
     * @param label 기타발생 클라이언트.
     * @param valueStr 내용.
     * @param valueNo 값.
     * @param callback 전송결과.
     */
    @Deprecated
    public static void sendActionLog(final String category, final String action,
                                     final Long grade, final String label, final String valueStr, final Long valueNo,
                                     final NZResultCallback<Void> callback) {
        // Background wrapper around the six-argument sendActionLog; its boxed Long arguments are
        // captured as final references, so null values stay null.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            protected void onPreExecute() {
            }

            protected NZResult<Void> doInBackground(Object... param) {
                return sendActionLog(category, action, grade, label, valueStr, valueNo);
            }

            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }

    /**
     * 네트워크속도 로그.
     * @param category 카테고리.
     * @param grade 등급.
     * @param label 기타발생 클라이언트.
     * @param valueStr 내용.
     * @param valueNo 값.
     * @return 전송결과.
     */
    @Deprecated
    public static NZResult<Void> sendNetworkLog(final String category, final Long grade,
                                                final String label, final String valueStr, final Long valueNo) {
        NZLog.d(TAG, "sendNetworkLog: " + category + " : " + grade + " : " + label + " : " + valueStr + " : " + valueNo);
        NZResult<Void> result;
        // Same order as sendActionLog minus the action check: authorization first, then category.
        try {
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZLogBucket.sendNetworkLog");
                result = NZResult.getResult(3002);
                return result;
            }

            // Only category is required here; grade, label, valueStr and valueNo may all be null.
            if (TextUtils.isEmpty(category)) {
                result = NZResult.getResult(4000, "category is null");
                return result;
            }

            // Uses the service's field-based network writer, distinct from the map-based
            // writeNetworkLog above.
            NZResult<Void> bucketResult = LogBucketService.writeNetworkLog(
                    category, grade, label, valueStr, valueNo);

            result = NZResult.getResult(bucketResult);
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * 네트워크속도 로그.
     * @param category 카테고리.
     * @param grade 등급.
     * @param label 기타발생 클라이언트.
     * @param valueStr 내용.
     * @param valueNo 값.
     * @param callback 전송결과.
     */
    @Deprecated
    public static void sendNetworkLog(final String category, final Long grade, final String label,
                                      final String valueStr, final Long valueNo, final NZResultCallback<Void> callback) {
        // Background wrapper around the five-argument sendNetworkLog, delivering its result to a
        // non-null callback.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            protected void onPreExecute() {
            }

            protected NZResult<Void> doInBackground(Object... param) {
                return sendNetworkLog(category, grade, label, valueStr, valueNo);
            }

            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }

    /**
     * Every handler ignores the Activity argument and calls a synchronous overload, so the broker
     * gets an NZResult back directly. The parameter casts run outside the try blocks of the called
     * methods. A value of the wrong type therefore throws ClassCastException out of request
     * instead of becoming code 4001.
     */
    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://LogBucket.writeActionLog", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // The cast to Map is checked only against the raw Map type; the key and value
                // types are not verified.
                Map<String, Object> logBody = (Map<String, Object>) request.getParameter("logBody");

                return NZLogBucket.writeActionLog(logBody);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://LogBucket.writeNetworkLog", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                Map<String, Object> logBody = (Map<String, Object>) request.getParameter("logBody");

                return NZLogBucket.writeNetworkLog(logBody);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://LogBucket.writeRoundLog", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                Map<String, Object> logBody = (Map<String, Object>) request.getParameter("logBody");

                return NZLogBucket.writeRoundLog(logBody);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://LogBucket.sendLog", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // code, tag1 and tag2 are read without a key-presence check; only grade and
                // valueNo are guarded with containsParameterKey in these handlers.
                String code = (String) request.getParameter("code");
                String tag1 = (String) request.getParameter("tag1");
                String tag2 = (String) request.getParameter("tag2");
                Map<String, Object> logBody = (Map<String, Object>) request.getParameter("logBody");

                return NZLogBucket.sendLog(code, tag1, tag2, logBody);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://LogBucket.sendEventLog", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String eventId = (String) request.getParameter("eventId");
                // The event handler reads its parameters under the keys "eventId" and "eventData",
                // not "logBody" like the map-based writers.
                Map<String, Object> eventData = (Map<String, Object>) request.getParameter("eventData");

                return NZLogBucket.sendEventLog(eventId, eventData);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://LogBucket.sendActionLog", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String category = (String) request.getParameter("category");
                String action = (String) request.getParameter("action");
                // grade defaults to null and is read only when the key exists. A value stored
                // under "grade" that is not a Long, such as an Integer, fails this cast.
                Long grade = null;
                if (request.containsParameterKey("grade")) {
                    grade = (Long) request.getParameter("grade");
                }
                String label = (String) request.getParameter("label");
                String valueStr = (String) request.getParameter("valueStr");
                // valueNo follows the same pattern as grade: null when absent, cast to Long when
                // present.
                Long valueNo = null;
                if (request.containsParameterKey("valueNo")) {
                    valueNo = (Long) request.getParameter("valueNo");
                }

                // The handler adds no validation of its own; empty category or action is reported
                // by sendActionLog as code 4000.
                return NZLogBucket.sendActionLog(category, action, grade,
                                label, valueStr, valueNo);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://LogBucket.sendNetworkLog", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String category = (String) request.getParameter("category");
                // Same guarded read as in the sendActionLog handler, so a missing "grade" key
                // reaches sendNetworkLog as null.
                Long grade = null;
                if (request.containsParameterKey("grade")) {
                    grade = (Long) request.getParameter("grade");
                }
                String label = (String) request.getParameter("label");
                String valueStr = (String) request.getParameter("valueStr");
                Long valueNo = null;
                if (request.containsParameterKey("valueNo")) {
                    valueNo = (Long) request.getParameter("valueNo");
                }

                // Parameters go to the five-argument sendNetworkLog, which applies the
                // authorization and category checks.
                return NZLogBucket.sendNetworkLog(category, grade, label, valueStr, valueNo);
            }
        });
    }
}
