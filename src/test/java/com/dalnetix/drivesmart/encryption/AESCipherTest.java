package com.dalnetix.drivesmart.encryption;


import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class AESCipherTest {

    @Test
    public void aFileOfRecordsIsDecryptedOneLinePerRecord() {
        AESCipher.init(RuntimeEnvironment.getApplication());
        // As UtilsFile writes a trip file: each record encrypted and followed by "----"
        String file = AESCipher.encrypt("1;40.41;-3.70") + "----" + AESCipher.encrypt("2;40.42;-3.71") + "----\n";

        // RouteViewHelper parts the records at "\n----" and decrypts each; the whole file reads line by line
        String[] records = file.split("\n----");
        assertEquals(3, records.length);
        assertEquals("2;40.42;-3.71", AESCipher.decrypt(records[1]));
        assertEquals("", AESCipher.decrypt(records[2]));
        assertEquals("1;40.41;-3.70\n2;40.42;-3.71", AESCipher.decrypt(file));
        assertEquals(AESCipher.encrypt("token"), AESCipher.encrypt("token"));
    }
}
