/*
 * Builds and parses NFC NDEF messages that carry plain text. createNDefMessageFromText wraps the
 * text in a Well Known Text record via createRecord and adds an Android application record for the
 * app's own package. readFromNdefMessage goes the other way, decoding each record's payload with
 * getTextData. Both sides use the same payload layout: one status byte, then the language code
 * bytes, then the text bytes.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import com.dalnetix.drivesmart.security.Debugger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UtilsNFC {

	public static NdefRecord createRecord(String text) throws UnsupportedEncodingException {                              
	    String lang       = "en";
	    // The text uses the platform default charset, while the language code is always ASCII
	    // "en", so langLength is 2.
	    byte[] textBytes  = text.getBytes();
	    byte[] langBytes  = lang.getBytes("US-ASCII");
	    int    langLength = langBytes.length;
	    int    textLength = textBytes.length;
	    byte[] payload    = new byte[1 + langLength + textLength];
	    
	    // set status byte (see NDEF spec for actual bits)
	    payload[0] = (byte) langLength;
	    
	    // copy langbytes and textbytes into payload
	    System.arraycopy(langBytes, 0, payload, 1,              langLength);
	    System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);
	    
	    NdefRecord recordNFC = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,  NdefRecord.RTD_TEXT,  new byte[0], payload);
	    
	    return recordNFC;
	}

	public static NdefMessage createNDefMessageFromText(Context ctx, String text) {
		
		NdefMessage msg = null;
		
		try {
			NdefRecord recordNFC = createRecord(text);
	        
	        // Below Ice Cream Sandwich no message is built and null is returned; an encoding
	        // failure also returns null.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	String bundleId = ctx.getPackageName();
				Debugger.debug("nfcTests", "BUNDLE ID --> " + bundleId);
		        NdefRecord appRecord = NdefRecord.createApplicationRecord(bundleId);
		        msg = new NdefMessage(new NdefRecord[] { recordNFC, appRecord });
	        }
	        
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }		
		
		return msg;
	}

	public static List<String> readFromNdefMessage(NdefMessage ndefMessage) {
		List<String> nFCRecords = new ArrayList<String>();
		NdefRecord[] ndefRecords = ndefMessage.getRecords();
		for (int i = 0; i < ndefRecords.length; i++) {
			NdefRecord ndefRecord = ndefRecords[i];
			// Every record is decoded as text, including an application record, and each result
			// lands at its record's index; an empty payload throws inside getTextData and yields
			// null there.
			nFCRecords.add(i, getTextData(ndefRecord.getPayload()));
		}
		return nFCRecords;
	}
	
	
	public static String getTextData(byte[] payload) {
		String value=null;
		if (payload != null){
			try{
				
				// The octal masks split the status byte: 0200 is bit 7, the UTF-16 flag, and 0077
				// is the low six bits, the language length. For [2,'e','n','H','i'], status 2
				// gives UTF-8, skips 1+2 bytes and decodes the remaining 2 as "Hi".
				int status = payload[0];
				
				// Get the Text Encoding
				String textEncoding = ((status & 0200) == 0) ? "UTF-8" : "UTF-16";
				
				// Get the Language Code
				int languageCodeLength = status & 0077;
				
				// Get the Text
				value = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);		
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return value;
	}
	
}
