package com.talvovan.speed.info;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the signal strength that TelephonyManager reports: in dBm for the strengthValue view, in
 * percent for strengthPercentValue. The GSM level is 0 to 31 (asu), 99 when unknown.
 */
public class SignalTextView extends TextView {

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            int asu = signalStrength.getGsmSignalStrength();
            if (asu == 99) {
                setText("UNKNOWN");
            } else if (getId() == R.id.strengthPercentValue) {
                setText((asu * 100 / 31) + " %");
            } else {
                setText((2 * asu - 113) + " dBm");
            }
        }
    };

    public SignalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
}
