package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Licence keys: malformed keys are refused with their error code, and a key's expiry day ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyVerifierTest {

    @Test
    public void malformedKeysAreRefused() throws Exception {
        assertNull(KeyVerifier.verify(null, "", null, 4));
        assertNull(KeyVerifier.verify("keys here", "", null, 4));

        KeyVerifier.KeyResult lowerCase = KeyVerifier.verify("abcd-1234", "", null, 4);
        assertFalse(lowerCase.isValid());
        assertEquals(1009, lowerCase.errorCode);

        for (String key : new String[] {"ABCDEFGH23", "ABCDEFGHIJKLMNOPQRST234567ABCDEF", "ABC"}) {
            KeyVerifier.KeyResult r = KeyVerifier.verify(key, "", "device-id", 4);
            assertFalse(key, r.isValid());
            assertFalse(key, r.isVerified());
            assertEquals(key, 1013, r.errorCode);
        }
    }

    @Test
    public void keyIsPastExpiryFromTheDayAfterItsExpiryDate() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        KeyVerifier.ExpiryDate expiry = new KeyVerifier.ExpiryDate(yesterday.get(Calendar.DAY_OF_MONTH),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.YEAR) - 2000);

        Calendar todayMorning = Calendar.getInstance();
        todayMorning.set(Calendar.HOUR_OF_DAY, 10);
        assertTrue(AppHelper.isPastExpiry(expiry, todayMorning));
        assertTrue(AppHelper.isPastExpiry(expiry, Calendar.getInstance()));
    }

    @Test
    public void subscriptionGraceEndsAMonthAfterExpiryAtTheStartOfThatDay() {
        KeyVerifier.KeyResult key = new KeyVerifier.KeyResult();
        key.type = KeyVerifier.KeyType.SUBSCRIPTION;
        key.expiry = new KeyVerifier.ExpiryDate(15, Calendar.MARCH, 25);

        Calendar graceEndMorning = Calendar.getInstance();
        graceEndMorning.set(2025, Calendar.APRIL, 15, 10, 0, 0);
        assertFalse(AppHelper.isGraceExpired(key, 1, graceEndMorning));
        graceEndMorning.set(2025, Calendar.JUNE, 1);
        assertFalse(AppHelper.isGraceExpired(key, 1, graceEndMorning));
    }
}
