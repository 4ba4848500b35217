package com.evberen.ott.otp.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.evberen.ott.otp.listener.OtpListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS receiver (registered in the manifest for SMS_RECEIVED) that hands the one-time code of a
 * message to the listener given to startListening, when the message comes from one of the
 * senders given there. The code is the first run of digits in the message body.
 */
public class OtpReader extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("\\d+");

    private static OtpListener otpListener;
    private static String[] senders;

    /**
     * Listens for messages whose sender address contains one of the given senders; a later call
     * replaces the listener and the senders.
     */
    public static void startListening(OtpListener listener, String[] otpSenders) {
        otpListener = listener;
        senders = otpSenders;
    }

    /**
     * Stops listening and clears the listener and the senders given to startListening.
     */
    public static void stopListening() {
        otpListener = null;
        senders = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (otpListener == null || senders == null) {
            return;
        }
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String address = message.getDisplayOriginatingAddress();
            for (String sender : senders) {
                if (address != null && address.contains(sender.trim())) {
                    Matcher code = CODE.matcher(message.getMessageBody());
                    if (code.find()) {
                        otpListener.otpReceived(code.group());
                    }
                    break;
                }
            }
        }
    }
}
