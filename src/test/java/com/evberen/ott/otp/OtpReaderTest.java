/*
 * Drives the reader's SMS broadcast handling under Robolectric by building a raw SMS-DELIVER PDU,
 * wrapping it in an SMS_RECEIVED intent and calling onReceive directly. The listener adds each
 * code it is handed to a shared list, which the test then compares with the expected codes.
 * startListening must run before the messages arrive.
 */
package com.evberen.ott.otp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Telephony;

import com.evberen.ott.otp.listener.OtpListener;
import com.evberen.ott.otp.reader.OtpReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The SMS receiver hands the code of a configured sender's message to the listener. */
@RunWith(RobolectricTestRunner.class)
public class OtpReaderTest {

    private final List<String> codes = new ArrayList<>();
    private final OtpListener listener = new OtpListener() {
        @Override
        public void otpReceived(String otp) {
            codes.add(otp);
        }
    };

    /** An SMS-DELIVER PDU from a numeric sender, body in UCS-2. */
    private static byte[] deliverPdu(String digits, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC
        pdu.write(0x04);                 // SMS-DELIVER
        pdu.write(digits.length());
        pdu.write(0x91);                 // international number
        // An odd digit count gets an F filler nibble, so "15552223333" (11 digits) becomes
        // "15552223333F".
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written with its digits swapped, as semi-octets: "15" becomes the byte
            // 0x51.
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);                 // protocol id
        pdu.write(0x08);                 // UCS-2
        byte[] timestamp = {0x42, 0x11, 0x71, 0x21, 0x43, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        // UTF_16BE gives two bytes per character and no byte-order mark, and the length written
        // next counts those bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    private void receive(String sender, String body) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{deliverPdu(sender, body)});
        intent.putExtra("format", "3gpp");
        new OtpReader().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void codeFromAConfiguredSenderReachesTheListener() {
        // The split leaves " 15552223333" with a leading space, and that sender is the one whose
        // code the test expects.
        OtpReader.startListening(listener, "15550001111, 15552223333".split(","));
        receive("15552223333", "Your verification code is 482913. It expires in 10 minutes.");
        // This sender is not in the list, so its code must not reach the listener.
        receive("15559998888", "Your code is 111111");
        assertEquals(List.of("482913"), codes);
    }
}
