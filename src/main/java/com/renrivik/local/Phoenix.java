/*
 * Opened by Logout in a new task just before the process is killed: starts the app again at its
 * launcher activity and finishes.
 */
package com.renrivik.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class Phoenix extends Activity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        Intent it = getPackageManager().getLaunchIntentForPackage(getPackageName());

        if (it != null) {
            it.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            startActivity(it);
        }

        finish();
    }
}
