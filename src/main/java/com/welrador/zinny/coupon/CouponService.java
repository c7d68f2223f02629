package com.welrador.zinny.coupon;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.session.SessionService;

/**
 * Uses a coupon on the platform; the answer's code is the coupon result (NZCoupon.NZCouponResultCode).
 */
public class CouponService {

    private CouponService() {}

    public static NZResult<Void> useCoupon(String couponCode) {
        // The platform answers with the coupon's result in the code, so callers read getCode() and
        // get no content.
        ServerRequest request = new ServerRequest("coupon://use");
        request.putBody("couponCode", couponCode);
        return SessionService.requestSession(request).withoutContent();
    }
}
