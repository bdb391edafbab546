/*
 * Tests two parts of IAB through a BroadcastIAB. One is how handleActivityResult turns a purchase
 * activity's result into a response code and a purchase for the listener. The other is how the
 * response code is read from a Bundle or an Intent. Purchases are signed with PaidStore's key
 * pair, so real signature checks run.
 */
package net.talrolor.hesabyarman.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.talrolor.hesabyarman.PaidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IAB's package rules: a purchase activity's result as a listener outcome, and reading the response code. */
@RunWith(RobolectricTestRunner.class)
public class IabTest {
    /**
     * Built with an IABLogger only; the tests use package-level members, which is why the class
     * sits in the same package.
     */
    private final IAB iab = new BroadcastIAB(new IABLogger());
    private String outcome;

    /**
     * handleActivityResult must return true for request code 100, marking the result as handled.
     * outcome is cleared first, so a call that reaches no listener returns null.
     */
    private String result(int resultCode, Intent data) {
        outcome = null;
        assertTrue(iab.handleActivityResult(100, resultCode, data, PaidStore.KEY));
        return outcome;
    }

    private static Intent data(int response, String purchase, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void handleActivityResultGivesTheListenerEachListedCode() {
        // The listener records the response code, plus the SKU when a purchase is passed, so "0
        // gold" means success with the gold purchase.
        iab.mPurchaseListener = (result, purchase) -> outcome = result.getResponse() + (purchase == null ? "" : " " + purchase.getSku());
        iab.mPurchasingItemType = "inapp";
        String gold = PaidStore.purchase("gold", "t1");
        // The signature covers the gold data only, so pairing it with other data must fail
        // verification.
        String signature = PaidStore.sign(PaidStore.KEYS.getPrivate(), gold);

        // Traces each branch in turn: no data, a missing signature or missing data, data that
        // fails verification (the purchase is still passed, hence silver), unparsable data, a
        // cancel, an unexpected result code, a nonzero response code passed through, and a valid
        // purchase.
        assertEquals("-1002", result(Activity.RESULT_OK, null));
        assertEquals("-1008", result(Activity.RESULT_OK, data(0, gold, null)));
        assertEquals("-1008", result(Activity.RESULT_OK, data(0, null, signature)));
        assertEquals("-1003 silver", result(Activity.RESULT_OK, data(0, PaidStore.purchase("silver", "t1"), signature)));
        assertEquals("-1002", result(Activity.RESULT_OK, data(0, "not json", signature)));
        // A cancel gives -1005 whatever response code the data holds.
        assertEquals("-1005", result(Activity.RESULT_CANCELED, data(1, null, null)));
        // 7 is neither RESULT_OK nor RESULT_CANCELED, so even a valid purchase gives -1006.
        assertEquals("-1006", result(7, data(0, gold, signature)));
        assertEquals("6", result(Activity.RESULT_OK, data(6, null, null)));
        assertEquals("0 gold", result(Activity.RESULT_OK, data(0, gold, signature)));

        // Without a listener the result is still reported as handled.
        iab.mPurchaseListener = null;
        assertNull(result(Activity.RESULT_OK, null));
    }

    @Test
    public void responseCodeIsZeroWhenMissingAnIntOrALongAndOtherwiseThrows() {
        Bundle bundle = new Bundle();
        bundle.putString("other", "x");
        // A missing key reads as 0.
        assertEquals(0, iab.getResponseCodeFromBundle(bundle));
        assertEquals(0, iab.getResponseCodeFromIntent(new Intent().putExtras(bundle)));
        bundle.putInt("RESPONSE_CODE", 5);
        assertEquals(5, iab.getResponseCodeFromBundle(bundle));
        assertEquals(5, iab.getResponseCodeFromIntent(new Intent().putExtras(bundle)));
        // A long under the same key replaces the int and is narrowed to int.
        bundle.putLong("RESPONSE_CODE", 7L);
        assertEquals(7, iab.getResponseCodeFromBundle(bundle));
        assertEquals(7, iab.getResponseCodeFromIntent(new Intent().putExtras(bundle)));
        // Any other type, such as a String, throws instead of being parsed, even when it holds
        // digits.
        bundle.putString("RESPONSE_CODE", "6");
        assertThrows(RuntimeException.class, () -> iab.getResponseCodeFromBundle(bundle));
        assertThrows(RuntimeException.class, () -> iab.getResponseCodeFromIntent(new Intent().putExtras(bundle)));
    }
}
