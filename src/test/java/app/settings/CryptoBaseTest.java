package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Stored secrets: each encryption differs, each decrypts back, and text it did not produce decrypts to nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoBaseTest {

    @Test
    public void foreignOrCutTextDecryptsToNothing() {
        String once = CryptoBase.encryptAes("s3cret");
        assertNotEquals(once, CryptoBase.encryptAes("s3cret"));
        assertEquals("", CryptoBase.encryptAes(null));
        assertEquals("s3cret", CryptoBase.decryptAes(once));

        for (String foreign : new String[] {null, "", "plain text", "c2hvcnQ=", once.substring(0, 24)}) {
            assertEquals(String.valueOf(foreign), "", CryptoBase.decryptAes(foreign));
        }
    }
}
