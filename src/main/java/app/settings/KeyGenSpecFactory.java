package app.settings;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyGenSpecFactory {
    public static KeyGenParameterSpec.Builder createKeyGenBuilder(String alias, int purposes) {
        return new android.security.keystore.KeyGenParameterSpec.Builder(alias, purposes);
    }
}
