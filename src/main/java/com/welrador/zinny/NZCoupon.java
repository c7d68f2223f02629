/*
 * Offers coupon redemption and the coupon popup both as direct static calls and as handlers
 * registered with InterfaceBrokerHandler under string keys. The synchronous useCoupon checks
 * authorization and input before calling CouponService and turns every outcome, exceptions
 * included, into an NZResult; the callback form runs it in an AsyncTask. initialize() must run for
 * the broker keys to exist.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.broker.InterfaceBrokerHandler.InterfaceBroker;
import com.welrador.zinny.broker.InterfaceBrokerHandler.InterfaceRequest;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.coupon.CouponService;
import com.welrador.zinny.ui.CouponManager;
import com.welrador.zinny.util.MutexLock;

/**
 * zinny coupon API
 * coupon 관련 검증 API
 *
 */
public class NZCoupon {
	private static final String TAG = "NZCoupon";
	
	/**
	 * Registers the broker handlers; nothing else is set up here.
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
	}
	
	/**
	 * Not instantiable; every member is static.
	 */
	private NZCoupon() {
	};

    public static void showCouponPopup(Activity activity, final NZResultCallback<Void> callback) {
        NZLog.d(TAG, "showCouponPopup");
        CouponManager.showCouponPopup(activity, callback);
    }

    /**
     * Checks run in order: unauthorized returns 3002 after logging to CoreManager, then a null or
     * empty code returns 4000, then the service result is rewrapped. Any exception becomes 4001
     * with its text; an empty code returns 4000 with the message "couponCode is null".
     */
    public static NZResult<Void> useCoupon(String couponCode) {
        NZLog.d(TAG, "useCoupon: " + couponCode);

        try {
            if (!NZAuth.isAuthorized()) {
                CoreManager.getInstance().sendNotAuthLog("NZCoupon.useCoupon");
                return NZResult.getResult(3002);
            }

            if (TextUtils.isEmpty(couponCode)) {
                return NZResult.getResult(4000, "couponCode is null");
            }

            
            NZResult<Void> useCouponResult = CouponService.useCoupon(couponCode);
            return NZResult.getResult(useCouponResult);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        	return NZResult.getResult(4001, e.toString());
        }
    }
	
    /**
     * The work runs in doInBackground via AsyncTaskManager, and the callback gets the result in
     * onPostExecute, which AsyncTask runs on the main thread; with a null callback the result is
     * discarded.
     */
    public static void useCoupon(final String couponCode, final NZResultCallback<Void> callback) {
    	AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
    		@Override
    		protected void onPreExecute() {
    			// none
    		}
    		
    		@Override
    		protected NZResult<Void> doInBackground(Object... params) {
    			return useCoupon(couponCode);
    		}
    		
    		@Override
    		protected void onPostExecute(NZResult<Void> result) {
    			if (null != callback) {
    				callback.onResult(result);
    			}
    		}
    	};
    	AsyncTaskManager.execute(task);
    }

	/**
	 * Numeric outcome codes for coupon operations, kept as constants for callers to compare
	 * against.
	 */
	public static class NZCouponResultCode {
		public static final int COUPON_SERVER_ERROR = 503;
		public static final int COUPON_IN_PROGRESSING = 465;
		public static final int COUPON_INVALID = 403;
		public static final int COUPON_SOLDOUT = 461;
		
		public static final int COUPON_USED = 460;
		public static final int COUPON_EXPIRED = 462;
		public static final int COUPON_EXCEED = 463;
		public static final int COUPON_NOT_OWNER = 464;
	}
	
	private static void initInterfaceBroker() {
		InterfaceBrokerHandler.registerInterfaceBroker(
			"Zinny://Coupon.useCoupon",
			new InterfaceBroker() {
				@Override
				public NZResult<?> request(Activity activity, InterfaceRequest request) {
					// A null parameter reaches useCoupon and is answered with 4000.
					String couponCode = (String) request.getParameter("couponCode");
					return useCoupon(couponCode);
				}
			});
		
		InterfaceBrokerHandler.registerInterfaceBroker(
			"Zinny://Coupon.showCouponPopup",
			new InterfaceBroker() {
				@Override
				public NZResult<?> request(Activity activity, InterfaceRequest request) {
					// Carries the popup's result from the callback back to this broker call.
					final MutexLock<NZResult<Void>> lock = MutexLock.createLock();
					
					showCouponPopup(activity, new NZResultCallback<Void>() {
						@Override
						public void onResult(NZResult<Void> result) {
							// Content is stored before unlock, so it is already in place once the
							// lock is released.
							lock.setContent(result);
							lock.unlock();
						}
					});
					// Called after the popup is shown; the value returned is whatever the callback
					// stored in the lock.
					lock.lock();
					return lock.getContent();
				}
			});
	}
}
