package app.settings;

import java.security.KeyStore;

/**
 * Makes the Android key store ready before a key is generated in it.
 */
abstract class KeyStoreSupport {
    static void prepare() throws Exception {
        KeyStore.getInstance("AndroidKeyStore").load(null);
    }
}
