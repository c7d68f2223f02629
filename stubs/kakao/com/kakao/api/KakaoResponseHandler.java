// Stand-in for com.kakao.api.KakaoResponseHandler of the Kakao SDK 1.x (sign-in service);
// the Kakao stand-in calls back onComplete/onError on the main looper.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {

    public KakaoResponseHandler(Context context) {
    }

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
