package com.gartezo.s3b;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Builds the SMS_RECEIVED broadcast a phone gets when `from` texts a body (one GSM PDU a part, UCS2, up to 70 chars each). */
public final class SmsTestUtil {
	private SmsTestUtil() {
	}

	public static Intent smsReceived(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(from, parts[i]);
		}
		Intent it = new Intent("android.provider.Telephony.SMS_RECEIVED");
		it.putExtra("pdus", pdus);
		it.putExtra("format", "3gpp");
		return it;
	}

	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);			// no SMSC
		out.write(0x04);			// SMS-DELIVER
		out.write(from.length());	// address digits
		out.write(0x81);			// national numbering
		for (int i = 0; i < from.length(); i += 2) {
			int lo = from.charAt(i) - '0';
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			out.write((hi << 4) | lo);
		}
		out.write(0x00);			// PID
		out.write(0x08);			// DCS: UCS2
		byte[] scts = { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 };
		out.write(scts, 0, scts.length);
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(ud.length);
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}
}
