package com.selnotro.atwork.modules.voip.activity.qsy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.VoipManager;

/**
 * The call page of a meeting over the QSY SDK. The SDK can't be had here, so it shows the
 * meeting the user is in, as the ongoing-call notice opens it.
 */
public class QsyCallActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_call);
        // Read once at creation; the text does not follow later changes to the meeting.
        VoipManager.MeetingInfo meeting = VoipManager.getInstance().getMeetingInfo();
        ((TextView) findViewById(R.id.voip_call_meeting)).setText(null == meeting ? null : meeting.getMeetingId());
        findViewById(R.id.voip_call_back).setOnClickListener(v -> finish());
    }
}
