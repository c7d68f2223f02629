/*
 * Covers the app-level lifecycle: first start with the terms dialog, then pause and resume while
 * logged in. It also checks that a forced update ends start with 9900 and that declining the terms
 * ends it with 9001. Each test resets with its own device name and launches MainNativeActivity
 * through TestSupport. The start result is read once the dialog has been answered.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.welrador.zinny.common.LocaleManager;
import com.zalmenex.tennis.MainNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZApplicationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-start");
    }

    @Test
    public void freshStartShowsTermsAndAnswersNotAuthorized() {
        // The start succeeds with content false, so nobody is authorized on a fresh start even
        // after the terms are agreed.
        NZResult<Boolean> result = TestSupport.launchAndAgree();

        assertTrue(result.toString(), result.isSuccess());
        assertFalse(result.getContent());
        assertEquals("1.0.0", NZApplication.getSdkVersion());

        // a Chinese language code, which carries its script, selects the Chinese locale
        Locale original = Locale.getDefault();
        // Changes the process-wide default locale, so the original is restored right after to keep
        // later tests unaffected.
        LocaleManager.setLanguageCode("zh");
        assertEquals("zh", Locale.getDefault().getLanguage());
        Locale.setDefault(original);
    }

    @Test
    public void pauseThenResumeKeepsTheLogin() {
        final MainNativeActivity activity = TestSupport.startAndLogin();
        // Baseline count taken before pause. The closing check only needs the count to drop back
        // to this level, not to zero.
        long timers = timerThreads();

        assertTrue(TestSupport.call(() -> NZApplication.pause()).isSuccess());
        NZResult<Void> resumed = TestSupport.call(() -> NZApplication.resume(activity));

        assertTrue(resumed.toString(), resumed.isSuccess());
        assertTrue(NZAuth.isAuthorized());
        // A call that needs authorization, made right after resume, proves the session is usable
        // and not merely flagged.
        assertTrue(TestSupport.call(() -> NZTerms.saveAgreement("1", Collections.singletonMap(NZTerms.TERMS_CODE_PUSH_NIGHT, true))).isSuccess());

        // resume with an account authorizes with it, after the game dropped the authorization
        final NZIdpAccount account = NZAuth.getIdpAccount();
        assertTrue(TestSupport.call(() -> NZAuth.unauthorize()).isSuccess());
        TestSupport.call(() -> NZApplication.pause());
        assertTrue(TestSupport.call(() -> NZApplication.resume(activity, account)).isSuccess());
        assertTrue(NZAuth.isAuthorized());
        // the heartbeat timers that pause stopped leave no thread behind
        TestSupport.awaitTrue(() -> timerThreads() <= timers);
    }

    /**
     * Counts threads named with the "pool-" prefix that have a ScheduledThreadPoolExecutor frame
     * (inner classes included) on their stack. In other words, it counts the live worker threads
     * of scheduled executors.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().getName().startsWith("pool-")
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(ScheduledThreadPoolExecutor.class.getName())))
                .count();
    }

    @Test
    public void forcedUpdateGives9900() {
        // The platform reports 2.0.0 as latest with forceUpdate set. Accepting the dialog must
        // then end start with 9900 rather than continuing.
        StandIn.platform().latestVersion = "2.0.0";
        StandIn.platform().forceUpdate = true;
        TestSupport.launch();

        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(9900, TestSupport.awaitStart().getCode());
    }

    @Test
    public void declinedTermsGive9001() {
        TestSupport.launch();
        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_NEGATIVE);

        // The negative button on the terms dialog must end start with 9001.
        assertEquals(9001, TestSupport.awaitStart().getCode());
    }
}
