/*
 * Callback contract for handing a received broadcast Intent onward.
 */
package net.talrolor.hesabyarman.util;

import android.content.Intent;

interface IABReceiverCommunicator {
    void onNewBroadcastReceived(Intent intent);
}
