/*
 * Passes the stored registration and device ID singletons to AppUtils.sendSupportEmail, then
 * finishes inside onCreate without ever setting a layout.
 */
package com.belvorio.warframealerts;

import android.app.Activity;
import android.os.Bundle;

import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.belvorio.warframealerts.util.AppUtils;
import timber.log.Timber;

public class SendMailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("SendMailActivity(Intent)");

        AppUtils.sendSupportEmail(this, RegistrationID.getInstance(), DeviceID.getInstance());
        // Finishing right after the send call keeps this empty activity off the back stack.
        this.finish();
    }
}
