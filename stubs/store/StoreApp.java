/*
 * A stand-in for the store app's billing service (com.farsitel.bazaar), which can't be had here.
 * It answers the broadcasts of util/BroadcastIAB as a store would for a user who has paid for
 * nothing: ping and billing support succeed, the purchase list is empty, a consume finds no such
 * item, and a purchase opens the store's buy screen, which ends cancelled. It has no paid mode.
 */
package store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class StoreApp extends BroadcastReceiver {
    public static final String PACKAGE = "com.farsitel.bazaar";
    private static final String REQUEST = PACKAGE + ".iab.";
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Installs the store on the device and starts answering the app's requests. */
    public StoreApp() {
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(store);
        IntentFilter filter = new IntentFilter();
        for (String request : new String[] {"PING", "BILLING_SUPPORT", "GET_PURCHASES", "SKU_DETAILS", "CONSUME", "PURCHASE"}) {
            filter.addAction(REQUEST + request);
        }
        app.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent request) {
        Intent reply = new Intent(request.getAction() + ".REPLY").setPackage(request.getStringExtra("packageName"));
        reply.putExtra("RESPONSE_CODE", 0);
        answer(request.getAction().substring(REQUEST.length()), request, reply);
        app.sendBroadcast(reply);
    }

    /** Fills the reply to one request; ping and billing support need nothing more. */
    protected void answer(String name, Intent request, Intent reply) {
        switch (name) {
            case "GET_PURCHASES":
                reply.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                reply.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                break;
            case "SKU_DETAILS":
                reply.putStringArrayListExtra("DETAILS_LIST", new ArrayList<>());
                break;
            case "CONSUME":
                reply.putExtra("RESPONSE_CODE", 8); // item not owned
                break;
            case "PURCHASE":
                Intent buy = new Intent(REQUEST + "BUY").setPackage(PACKAGE).putExtra("sku", request.getStringExtra("sku"));
                reply.putExtra("BUY_INTENT", PendingIntent.getActivity(app, 0, buy, PendingIntent.FLAG_IMMUTABLE));
                break;
            default:
        }
    }

    /** The user leaves the store's buy screen, which the activity started for its result. */
    public void closeBuyScreen(Activity activity) {
        ShadowActivity.IntentSenderRequest started = shadowOf(activity).getLastIntentSenderRequest();
        Intent buy = shadowOf(((RoboIntentSender) started.intentSender).getPendingIntent()).getSavedIntent();
        Intent data = new Intent();
        shadowOf(activity).callOnActivityResult(started.requestCode, buyResult(buy, data), data);
    }

    /** Nothing was paid: the buy screen ends cancelled, with the user-cancelled response. */
    protected int buyResult(Intent buy, Intent data) {
        data.putExtra("RESPONSE_CODE", 1);
        return Activity.RESULT_CANCELED;
    }
}
