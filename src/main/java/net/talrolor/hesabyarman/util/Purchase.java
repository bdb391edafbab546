package net.talrolor.hesabyarman.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, parsed from the purchase JSON the store signs. Missing fields are left empty or 0;
 * only JSON that does not parse at all is rejected.
 */
public class Purchase {
    final String mItemType;
    final String mOrderId;
    final String mPackageName;
    final String mSku;
    final long mPurchaseTime;
    final int mPurchaseState;
    final String mDeveloperPayload;
    final String mToken;
    final String mOriginalJson;
    final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
