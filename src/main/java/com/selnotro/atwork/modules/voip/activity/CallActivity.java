/*
 * Shows a single text view holding the id of the meeting that VoipManager reports, or a no-call
 * message when it reports none. The text is read once in onCreate and is not refreshed.
 */
package com.selnotro.atwork.modules.voip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.VoipManager;

/**
 * The call screen in its plainest form: it names the meeting in progress, if any.
 */
public class CallActivity extends FragmentActivity {

    public static final String TAG = "CallActivity";

    /**
     * A plain intent with no extras; the page reads its state from VoipManager.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CallActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        VoipManager.MeetingInfo meeting = VoipManager.getInstance().getMeetingInfo();
        text.setText(null == meeting ? getString(R.string.call_no_call) : meeting.getMeetingId());
        setContentView(text);
    }
}
