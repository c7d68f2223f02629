package com.welrador.zinny;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.gameserver.GameSessionService;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.AppUpdateManager;
import com.welrador.zinny.ui.InfodeskNoticeManager;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.ImageDownloader;
import com.welrador.zinny.util.ResourceUtil;

/**
 * Static holder for the SDK lifecycle state shared by initialize, start, resume, pause and
 * onActivityResult. All members are static, so one state serves the whole process.
 */
class CoreImpl
{
    private static final String TAG = "CoreImpl";

    /**
     * Private so the class is used only through its static methods.
     */
    private CoreImpl()
    {}

    /**
     * Snapshot of one onActivityResult call. It is kept so startImpl can replay it for IdP login
     * when the result arrived during start, or when IdpAuthManager did not accept it.
     */
    public static class ActivityResultData
    {
        public ActivityResultData(int aRequestCode, int aResultCode, Intent aData)
        {
            requestCode = aRequestCode;
            resultCode = aResultCode;
            data = aData;
        }

        public int getRequestCode()
        {
            return requestCode;
        }

        public int getResultCode()
        {
            return resultCode;
        }

        public Intent getData()
        {
            return data;
        }

        int requestCode;
        int resultCode;
        Intent data;
    }

    // ------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------
    private static Activity activity;
    private static NZConfiguration configuration;

    /**
     * Stays "0.0.0" unless the zinny_sdk_version resource is non-empty at initialize.
     */
    private static String sdkVersion = "0.0.0";

    /**
     * initLock guards initialize. startLock serializes start and the login branches of both resume
     * methods, so only one of them runs at a time.
     */
    private static final Object initLock = new Object();
    private static final Object startLock = new Object();

    /**
     * Set only after initImpl succeeds, so a failed initialize can be called again and redoes the
     * whole setup.
     */
    private static boolean initialized = false;
    /**
     * True while start or a resume login branch runs. While it is true, resume returns at once and
     * onActivityResult stores its data instead of handling it.
     */
    private static boolean starting = false;
    /**
     * Set by pause and never cleared here. After the first pause, every resume that passes the
     * other checks runs its login branch.
     */
    private static boolean paused = false;

    /**
     * Outcome of the autoLogin in initImpl, read by startImpl and cleared by onLogout.
     */
    private static NZResult<LoginData> autoLoginResult;
    private static ActivityResultData activityResultData = null;

    // ------------------------------------------------------------
    // Property
    // ------------------------------------------------------------
    static Activity getActivity()
    {
        return activity;
    }

    static NZConfiguration getConfiguration()
    {
        return configuration;
    }

    static String getSdkVersion()
    {
        return sdkVersion;
    }

    // ------------------------------------------------------------
    // APIs
    // ------------------------------------------------------------
    static NZResult<Void> initialize(final Activity aActivity)
    {
        // Runs once per process. A null activity yields 4000, a call after success returns success
        // without redoing work, and any exception becomes 4001.
        NZLog.d(TAG, "initialize: " + initialized);

        try
        {
            NZResult<Void> retResult;

            if (aActivity == null)
            {
                retResult = NZResult.getResult(4000, "activity is null");
            }
            else
            {
                // initLock is held across the whole setup so two concurrent calls cannot both run
                // initModule and initImpl.
                synchronized(initLock)
                {
                    // initialized되어 있는 경우
                    if (initialized == true)
                    {
                        retResult = NZResult.getSuccessResult();
                    }
                    else
                    {
                        // The activity is stored before the configuration loads, so it stays in
                        // place even if this attempt fails.
                        activity = aActivity;

                        // sdk version 확인
                        String sdkVer = ResourceUtil.getString(activity, "zinny_sdk_version");
                        if (!TextUtils.isEmpty(sdkVer))
                        {
                            SdkManager.setSdkVersion(sdkVer);
                            sdkVersion = sdkVer;
                        }

                        // configuration 읽기
                        NZResult<NZConfiguration> loadConfigResult = NZConfiguration.loadConfiguration(activity);
                        // On failure, configuration keeps its previous value and initialized stays
                        // false.
                        if (loadConfigResult.isSuccess() == false)
                        {
                            NZLog.w(TAG, "loadConfigResult is failed");
                            retResult = NZResult.getResult(loadConfigResult);
                        }
                        else
                        {
                            // Config가 있는 경우
                            if (CoreManager.getInstance().getConfiguration() != null)
                            {
                                // A configuration already held by CoreManager takes precedence.
                                // The freshly loaded content is then used only to confirm that
                                // loading succeeded.
                                configuration = new NZConfiguration(CoreManager.getInstance().getConfiguration());
                            }
                            // Config가 없는 경우
                            else
                            {
                                configuration = loadConfigResult.getContent();
                            }

                            // startup task 실행
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 어카운트관련 노티가 필요한 경우 추가해야함.
                                    final AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>()
                                    {
                                        @Override
                                        protected void onPreExecute()
                                        {
                                        }

                                        @Override
                                        protected Object doInBackground(Object... params)
                                        {
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object result)
                                        {
                                        }
                                    };

                                    AsyncTaskManager.execute(asyncTask);
                                }
                            });

                            // 모듈 초기화
                            initModule(aActivity, configuration);

                            // CoreManager 초기화
                            NZResult<Void> initResult = initImpl(aActivity);
                            // initModule has already run even if initImpl fails, so a retry calls
                            // every module initialize again.
                            if (initResult.isSuccess() == false)
                            {
                                retResult = NZResult.getResult(initResult);
                            }
                            else
                            {
                                initialized = true;
                                retResult = NZResult.getSuccessResult();
                            }
                        }
                    }
                }
            }

            return retResult;
        }
        catch (Exception e)
        {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    static NZResult<Boolean> start(Activity aActivity)
    {
        // Runs startImpl under startLock. The content is the authorization state on success and
        // false on failure; code 9900 also terminates the app, and an exception returns 9999.
        NZLog.i(TAG, "start: " + aActivity);

        synchronized(startLock)
        {
            try
            {
                // The finally block resets this flag on every exit, including early returns and
                // exceptions.
                starting = true;
                NZResult<Void> startResult = startImpl(aActivity);
                if (startResult.isSuccess() == false)
                {
                    if(startResult.getCode() == 9900)
                    {
                        AppUtil.terminateApp(aActivity);
                    }

                    return NZResult.getResult(startResult.getCode(), startResult.getDescription(), false);
                }

                boolean authorized = CoreManager.getInstance().isAuthorized();  // auth 상태여부에 따라 결과를 리턴함.
                return NZResult.getSuccessResult(authorized);
            }
            catch (Exception e)
            {
                NZLog.e(TAG, e.toString(), e);
                return NZResult.getResult(9999, e.toString(), false);
            }
            finally
            {
                starting = false;
            }
        }
    }

    static NZResult<Void> resume(Activity aActivity)
    {
        // Returns success without doing anything when not initialized, while start or another
        // login is running, before the first pause, or during a manual login. Otherwise it runs
        // the login flow under startLock.
        NZLog.i(TAG, "resume");

        try
        {
            NZResult<Void> retResult;

            // 초기화 되어 있지 않은 경우
            if (initialized == false)
            {
                NZLog.i(TAG, "resume: not initialized");
                retResult = NZResult.getSuccessResult();
            }
            // 이미 진행중인 경우
            else if (starting == true)
            {
                NZLog.i(TAG, "resume: aleady starting");
                retResult = NZResult.getSuccessResult();
            }
            // 처음 resume이 호출된 경우
            else if (paused == false)
            {
                NZLog.i(TAG, "resume: first call");
                retResult = NZResult.getSuccessResult();
            }
            // Manual Login 중인 경우
            else if (NZAuth.isLoginProcess())
            {
                NZLog.i(TAG, "resume: NZAuth.isLoginProcess");
                retResult = NZResult.getSuccessResult();
            }
            else
            {
                // autologin 호출
                synchronized(startLock)
                {
                    try
                    {
                        // 로그인 되어 있지 않은 경우
                        if (NZAuth.isAuthorized() == false)
                        {
                            // When nobody is logged in, only the infodesk is reloaded and handled.
                            // No auto login runs, and starting is not set on this path.
                            NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                            NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);

                            // 실패면 종료
                            if (loadInfodeskResult.isSuccess() == false)
                            {
                                NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
                                return NZResult.getResult(loadInfodeskResult);
                            }

                            // 인포데스크 처리
                            InfodeskData content = loadInfodeskResult.getContent();
                            NZInfodesk infodesk = new NZInfodesk(content);

                            NZResult<Void> infodeskResult = NZInfodesk.handleInfodesk(aActivity, infodesk);
                            if (infodeskResult.isSuccess() == false)
                            {
                                NZLog.w(TAG, "handleInfodesk failed: " + infodeskResult);
                                return NZResult.getResult(infodeskResult);
                            }

                            return NZResult.getSuccessResult();
                        }

                        // starting is set only on the auto login path; the finally block clears it
                        // even on early returns.
                        starting = true;
                        NZLog.d(TAG, "resume: autologin");

                        // This local shadows the static autoLoginResult, so the value startImpl
                        // reads is not updated here.
                        NZResult<LoginData> autoLoginResult = CoreManager.getInstance().autoLogin(aActivity);

                        // 인포데스크 처리
                        InfodeskData content = CoreManager.getInstance().getInfodesk();
                        // Without infodesk data, the auto login result is returned as is, skipping
                        // CoreManager.resume and the login error handling.
                        if (content == null)
                        {
                            return NZResult.getResult(autoLoginResult);
                        }
                        NZInfodesk infodesk = new NZInfodesk(content);

                        // The infodesk is handled before the login result is checked, so an
                        // infodesk failure wins over a login success.
                        NZResult<Void> infodeskResult = NZInfodesk.handleInfodesk(aActivity, infodesk);
                        if (infodeskResult.isSuccess() == false)
                        {
                            return NZResult.getResult(infodeskResult);
                        }

                        // 성공인 경우
                        if (autoLoginResult.isSuccess() == true || autoLoginResult.getCode() == 3002)
                        {
                            // Core.resume 호출
                            NZResult<Void> resumeResult = CoreManager.getInstance().resume();
                            // Code 3002 takes the same path as success: the result of
                            // CoreManager.resume is what gets returned.
                            return NZResult.getResult(resumeResult);
                        }

                        // autologin 처리
                        NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(aActivity, CoreManager.getInstance().getAuthData(), autoLoginResult);
                        // Even when handleLoginResult succeeds, the original auto login failure is
                        // returned. Code 9900 from the handler terminates the app.
                        if (handleLoginResult.isSuccess() == false)
                        {
                            if(handleLoginResult.getCode() == 9900)
                            {
                                AppUtil.terminateApp(aActivity);
                            }

                            return NZResult.getResult(handleLoginResult);
                        }

                        return NZResult.getResult(autoLoginResult);
                    }
                    finally
                    {
                        starting = false;
                    }
                }
            }

            return retResult;
        }
        catch (Exception e)
        {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    static NZResult<Void> resume(Activity aActivity, NZIdpAccount account)
    {
        // Same guards as resume(Activity), but this variant always reloads the infodesk and then
        // logs in with the given IdP account instead of running auto login.
        NZLog.i(TAG, "resume");

        try
        {
            NZResult<Void> retResult;

            // 초기화 되어 있지 않은 경우
            if (initialized == false)
            {
                NZLog.i(TAG, "resume: not initialized");
                retResult = NZResult.getSuccessResult();
            }
            // 이미 진행중인 경우
            else if (starting == true)
            {
                NZLog.i(TAG, "resume: aleady starting");
                retResult = NZResult.getSuccessResult();
            }
            // 처음 resume이 호출된 경우
            else if (paused == false)
            {
                NZLog.i(TAG, "resume: first call");
                retResult = NZResult.getSuccessResult();
            }
            // Manual Login 중인 경우
            else if (NZAuth.isLoginProcess())
            {
                NZLog.i(TAG, "resume: NZAuth.isLoginProcess");
                retResult = NZResult.getSuccessResult();
            }
            else
            {
                // autologin 호출
                synchronized(startLock)
                {
                    try
                    {
                        // Unlike resume(Activity), starting is set before the infodesk load, so
                        // activity results are deferred during the infodesk step as well.
                        starting = true;

                        NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                        NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);

                        // 실패면 종료
                        if (loadInfodeskResult.isSuccess() == false)
                        {
                            NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
                            return NZResult.getResult(loadInfodeskResult);
                        }

                        // 인포데스크 처리
                        InfodeskData content = loadInfodeskResult.getContent();
                        NZInfodesk infodesk = new NZInfodesk(content);

                        NZResult<Void> infodeskResult = NZInfodesk.handleInfodesk(aActivity, infodesk);
                        if (infodeskResult.isSuccess() == false)
                        {
                            NZLog.w(TAG, "handleInfodesk failed: " + infodeskResult);
                            return NZResult.getResult(infodeskResult);
                        }

                        // idp login
                        NZResult<LoginData> manualLoginResult = CoreManager.getInstance().authorize(account, false);
                        if (manualLoginResult.isSuccess() == false)
                        {
                            // error 처리
                            NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(aActivity, CoreManager.getInstance().getAuthData(), manualLoginResult);
                            // If error handling succeeds, the login failure itself is still
                            // returned to the caller.
                            if (handleLoginResult.isSuccess() == false)
                            {
                                if(handleLoginResult.getCode() == 9900)
                                {
                                    AppUtil.terminateApp(aActivity);
                                }

                                return NZResult.getResult(handleLoginResult);
                            }

                            return NZResult.getResult(manualLoginResult);
                        }

                        // Core.resume 호출
                        NZResult<Void> resumeResult = CoreManager.getInstance().resume();
                        NZLog.d(TAG, "resumeResult: " + resumeResult);

                        return NZResult.getResult(resumeResult);
                    }
                    finally
                    {
                        starting = false;
                    }
                }
            }

            return retResult;
        }
        catch (Exception e)
        {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    static NZResult<Void> pause()
    {
        NZLog.i(TAG, "pause");

        try
        {
            // paused is set before the auth check, so the next resume takes its login branch even
            // if nobody was logged in.
            paused = true;

            NZResult<Void> retResult;
            // 로그인 되어 있지 않은 경우
            if (NZAuth.isAuthorized() == false)
            {
                retResult = NZResult.getSuccessResult();
            }
            // 로그인 되어 있는 경우
            else
            {
                NZResult<Void> pauseResult = CoreManager.getInstance().pause();
                retResult = NZResult.getResult(pauseResult);
            }

            return retResult;
        }
        catch (Exception e)
        {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the latest result is kept; a second call before it is consumed overwrites the
        // first.
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);
        // start 중에 onActivityResult가 호출된 경우 저장함.
        if (starting)
        {
            activityResultData = new ActivityResultData(requestCode, resultCode, data);
            NZLog.d(TAG, "onActivityResult: save activityResultData");
        }
        else
        {
            // Outside start, IdpAuthManager handles the result directly. If it reports failure,
            // the data is kept for the next startImpl.
            NZResult<Void> result = IdpAuthManager.onActivityResult(requestCode, resultCode, data);
            NZLog.d(TAG, "onActivityResult Result: " + result);
            if (result.isSuccess() == false)
            {
                activityResultData = new ActivityResultData(requestCode, resultCode, data);
                NZLog.d(TAG, "onActivityResult: save activityResultData");
            }
        }
    }

    static void onLogout()
    {
        NZLog.d(TAG, "onLogout");

        // Clearing both prevents a later start from replaying a stale login outcome or activity
        // result.
        autoLoginResult = null;
        activityResultData = null;
    }

    // ------------------------------------------------------------
    // Implementations
    // ------------------------------------------------------------
    private static NZResult<Void> initImpl(Activity aActivity)
    {
        NZLog.d(TAG, "initImpl");

        try
        {
            // The class name is needed because the local variable of the same name shadows the
            // static configuration field.
            Configuration configuration = new Configuration(CoreImpl.configuration.getObject());

            // init
            NZResult<Void> initResult = CoreManager.getInstance().init(aActivity, configuration);
            NZLog.d(TAG, "initResult: " + initResult);

            // 실패면 종료
            if (initResult.isSuccess() == false)
            {
                NZLog.w(TAG, "initResult is failed: " + initResult);
                return NZResult.getResult(initResult);
            }

            // auto login 실행
            autoLoginResult = CoreManager.getInstance().autoLogin(aActivity);
            // The auto login outcome is only stored here. A failure does not fail initialize;
            // startImpl deals with it.
            NZLog.d(TAG, "autoLoginResult: " + autoLoginResult);

            // start 이전 상태인 경우
            if (CoreManager.getInstance().getState().ordinal() < CoreManager.CoreState.START.ordinal())
            {
                // infodesk 읽기
                NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                // Reached only when the current state's ordinal is below START, so this check
                // depends on the declaration order of CoreState.
                NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);

                // 실패면 종료
                if (loadInfodeskResult.isSuccess() == false)
                {
                    NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
                    return NZResult.getResult(loadInfodeskResult);
                }
            }

            return NZResult.getSuccessResult();
        }
        finally
        {
            // Any pending activity result is dropped when init ends, whatever the outcome. Only
            // results that arrive after this point can reach startImpl.
            activityResultData = null;
        }
    }

    private static NZResult<Void> startImpl(Activity activity)
    {
        // Order: handle the infodesk, act on the stored auto login result, show the terms
        // agreement, then replay a pending activity result for IdP login if still not authorized.
        NZLog.d(TAG, "startImpl");

        try
        {
            // Infodesk
            InfodeskData content = CoreManager.getInstance().getInfodesk();
            NZInfodesk infodesk = new NZInfodesk(content);

            // infodesk 처리
            NZResult<Void> infodeskResult = NZInfodesk.handleInfodesk(activity, infodesk);
            if (infodeskResult.isSuccess() == false)
            {
                NZLog.w(TAG, "handleInfodesk failed: " + infodeskResult);
                return NZResult.getResult(infodeskResult);
            }

            NZResult<NZIdpAccount> idpLoginResult;
            // A null autoLoginResult, for example after onLogout, is treated like success here.
            if (autoLoginResult != null && autoLoginResult.isSuccess() == false)
            {
                if (autoLoginResult.getCode() == 20010)
                {
                    // Auto login code 20010 ends start with success, skipping the agreement and
                    // the IdP replay.
                    return NZResult.getSuccessResult();
                }
                else if (autoLoginResult.getCode() != 3002)
                {
                    // Code 3002 skips this error handling just like success. Other failures go
                    // through handleLoginResult.
                    NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(activity, CoreManager.getInstance().getAuthData(), autoLoginResult);
                    if (handleLoginResult.isSuccess() == false)
                    {
                        NZLog.w(TAG, "handleLoginResult failed: " + handleLoginResult);
                        return NZResult.getResult(handleLoginResult);
                    }

                    // Only auth errors continue on to the agreement; any other failure is returned
                    // as is.
                    if (CoreManager.getInstance().isAuthError(autoLoginResult) == false)
                    {
                        return NZResult.getResult(autoLoginResult);
                    }
                }
            }

            NZLog.d(TAG, "startImpl: authorized: " + CoreManager.getInstance().isAuthorized());
            // 자동로그인 실패 or 이용약관 버전 업데이트 대상자인 경우 agreement 처리
            if (CoreManager.getInstance().isAuthorized() == false || NZTerms.hasNewTerms() == true)
            {
                // 이용약관 동의
                AgreementManager agreementManager = new AgreementManager();
                // Shown when not authorized or when new terms exist. Failure codes 9900 and 9001
                // both terminate the app.
                NZResult<Void> agreementResult = agreementManager.showAgreement(activity);
                if (agreementResult.isSuccess() == false)
                {
                    NZLog.w(TAG, "agreementResult failed: " + agreementResult);

                    if (agreementResult.getCode() == 9900)
                    {
                        AppUtil.terminateApp(activity);
                    }
                    else if (agreementResult.getCode() == 9001)
                    {
                        AppUtil.terminateApp(activity);
                    }

                    return NZResult.getResult(agreementResult);
                }

                // 로그인 된 경우만 저장
                if (CoreManager.getInstance().isAuthorized() == true)
                {
                    // Agreement info is saved only for a logged-in user.
                    NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
                    if (saveAgreementInfoResult.isSuccess() == false)
                    {
                        return NZResult.getResult(saveAgreementInfoResult);
                    }
                }
            }

            // 로그인 된 경우
            if (CoreManager.getInstance().isAuthorized() == true)
            {
                NZLog.d(TAG, "startImpl: authorized");
            }
            else
            {
                NZLog.d(TAG, "startImpl: not authorized");

                // onActivityResult가 호출된 경우
                if (activityResultData != null)
                {
                    // The deferred result is replayed once. On success the account is authorized,
                    // but that result is only logged and start still returns success.
                    idpLoginResult = IdpAuthManager.onActivityResultAndIdpLogin(activity,
                            activityResultData.getRequestCode(),
                            activityResultData.getResultCode(),
                            activityResultData.getData());
                    NZLog.i(TAG, "onActivityResultAndLoginResult: " + idpLoginResult);

                    // login 결과 처리
                    if (idpLoginResult.isSuccess() == true)
                    {
                        NZIdpAccount account = idpLoginResult.getContent();
                        NZResult<Void> manualLoginResult = NZAuth.authorize(activity, account);
                        NZLog.i(TAG, "manualLoginResult: " + manualLoginResult);
                    }
                }
            }

            return NZResult.getSuccessResult();
        }
        finally
        {
            // Cleared on every exit so a stored result is replayed at most once.
            activityResultData = null;
        }
    }

    private static void initModule(Activity aActivity, NZConfiguration configuration)
    {
        // Interface Broker 초기화
        NZApplication.initInterfaceBroker();

        // Reached only from initialize under initLock, after configuration is set. The interface
        // broker goes first, then every module, then the UI managers that take the configuration.
        NZAuth.initialize(aActivity);
        NZInfodesk.initialize(aActivity);
        NZLocalPlayer.initialize(aActivity);
        NZPlayer.initialize(aActivity);
        NZLogBucket.initialize(aActivity);
        NZSession.initialize(aActivity);
        NZPromotion.initialize(aActivity);
        NZPush.initialize(aActivity);
        NZCoupon.initialize(aActivity);
        NZMessage.initialize(aActivity);
        NZPromotionUI.initialize(aActivity);
        NZTerms.initialize(aActivity);
        NZUtility.initialize(aActivity);
        NZSupport.initialize(aActivity);
        NZInvitation.initialize(aActivity);
        NZGameServer.initialize(aActivity);

        // ui manager 초기화
        AppUpdateManager.initialize(configuration);
        InfodeskNoticeManager.initialize(configuration);
        AgreementManager.initialize(aActivity, configuration);
        GameSessionService.initialize(aActivity, configuration);
        ImageDownloader.initialize(aActivity);
    }
}
