package net.talrolor.hesabyarman.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, parsed from the purchase JSON the store signs. Missing fields are left empty; only
 * JSON that does not parse at all is rejected.
 */
public class Purchase {
    final String mItemType;
    final String mSku;
    final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("token", o.optString("purchaseToken"));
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
