package com.welrador.zinny;

import java.util.Map;

/**
 * NZItem 서버에서 생성하는 아이템 데이터를 정의한다.
 */
public class NZItem extends NZObject {
    /** TAG */
    private static final String TAG = "NZItem";

    /**
     * NZItem의 상태 코드를 정의한다.
     */
    public enum NZItemState {
        /** 미확정 */
        UNCONFIRMED,    
        /** 확정 */
        CONFIRMED,  
        /** 유효기간 만료 */
        EXPIRED 
    };

    private static final long serialVersionUID = -1350114578412805647L;

    /**
     * NZItem 생성자
     *
     * @param item item
     */
    NZItem(Map<String, Object> item) {
        super(item);
    }

    /**
     * itemId를 반환한다.
     *
     * @return itemId
     */
    public String getItemId() {
        return (String) this.get("itemId");
    }

    /**
     * itemCode를 반환한다.
     *
     * @return itemCode
     */
    public String getItemCode() {
        return (String) this.get("itemCode");
    }

    /**
     * 아이템 획득 수량
     *
     * @return quantity
     */
    public int getQuantity() {
        // A missing or non-numeric quantity leaves 0 and is logged. A fractional number is
        // truncated, so 2.7 gives 2.
        int quantity = 0;
        try {
            quantity = ((Number) get("quantity")).intValue();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return quantity;
    }

    /**
     * 사용 유효기간
     *
     * @return 사용 유효기간
     */
    public long getValidateTime() {
        // This reads the key "validityTime". As with the other numeric getters, a missing value
        // returns 0.
        long validityTime = 0;
        try {
            validityTime = ((Number) get("validityTime")).longValue();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return validityTime;
    }

    /**
     * 만료시간
     *
     * @return 만료시간
     */
    public long getExpiryTime() {
        long expiryTime = 0;
        try {
            expiryTime = ((Number) get("expiryTime")).longValue();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return expiryTime;
    }

    /**
     * state 반환
     *
     * @return state 아이템 상태
     */
    public NZItemState getState() {
        String state = (String) get("state");
        // Matching ignores case. "confirmed" gives CONFIRMED, and "registered" or "sent" gives
        // UNCONFIRMED. Any other value, including a missing one, gives EXPIRED.
        return "confirmed".equalsIgnoreCase(state) ? 
                NZItemState.CONFIRMED : 
                    "registered".equalsIgnoreCase(state) || "sent".equalsIgnoreCase(state) ?
                            NZItemState.UNCONFIRMED : NZItemState.EXPIRED;
    }

}
