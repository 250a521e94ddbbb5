// Stand-in for com.google.android.play.core.common.PlayCoreDialogWrapperActivity (Play Core; Google Maven only).
package com.google.android.play.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/** Hosts the store's review card; with no store there is no card, so it reports the flow closed and finishes. */
public class PlayCoreDialogWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null) {
            receiver.send(RESULT_CANCELED, null);
        }
        finish();
    }
}
