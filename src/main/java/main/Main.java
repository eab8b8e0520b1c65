/*
 * Runs the Unity native activity. At creation it checks the app's signing certificates against a
 * fixed hex fragment and ends the process if one does not match. Each activity result is offered
 * to three handlers in turn until one claims it.
 */
package main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Process;

import com.unity3d.player.UnityPlayerNativeActivity;

import kairo.android.plugin.Utility;

import plugin.billing.BillingManager;

public class Main extends UnityPlayerNativeActivity {
    /**
     * Each signing certificate is read in char-string form and must contain the fixed fragment, so
     * a single certificate without it ends the process. An exception from the package lookup is
     * only printed, and the activity then keeps running.
     */
    private void verifySignature() {
        final String correctSignatureCharsString = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                if (!signature.toCharsString().contains(correctSignatureCharsString)) {
                    // The signature is not matched.
                    Process.killProcess(Process.myPid());
                    return;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingManager billingManager = BillingManager.getInstance();

        // Short-circuit order matters. The library handler runs first, then billing, which claims
        // only request code 10001, then the install-bonus handler, which claims the code stored by
        // the last bonus launch. Once one handler returns true, the later ones are skipped.
        if (Utility.onActivityResult(requestCode, resultCode, data) ||
            billingManager.handleActivityResult(requestCode, resultCode, data) ||
            plugin.Utility.handleBonusActivityResult(requestCode, resultCode, data))
        {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    	// Verify signature of the apk
        verifySignature();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
