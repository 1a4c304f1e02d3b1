package app.settings;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.permission.BuildFlags;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public enum SecureKeyManager {
    INSTANCE;

    private SecretKey secretKey;
    private Boolean secureStorageEnabled;
    private String derivedKey;

    private boolean databaseExists(Context context) {
        try {
            java.io.File dbFile = context.getDatabasePath("SharedPreferenceDB");
            return dbFile.exists();
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    private SecretKey generateSecretKey(String str) {
        SecretKey secretKey = null;
        try {
            if (BuildFlags.supportsKeyStore) {
                KeyStoreSupport.prepare();
                // Turning off randomized encryption lets the caller supply its own IV, which the
                // Android Keystore otherwise rejects for encryption.
                KeyGenParameterSpec build = KeyGenSpecFactory.createKeyGenBuilder(str, 3).setBlockModes("CBC").setEncryptionPaddings("PKCS7Padding").setRandomizedEncryptionRequired(false).setKeySize(256).build();
                KeyGenerator instance = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                instance.init(build);
                secretKey = instance.generateKey();
            }
        } catch (Exception e) {
            Logger2.logInfo("Key generation was unsuccessful");
            Logger2.logError(e);
        }
        // Null when the keystore is unsupported or when generation fails.
        return secretKey;
    }

    private KeyStore loadKeyStore() {
        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            instance.load(null);
            return instance;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Could not access Keystore ");
            sb.append(e);
            Logger2.logInfo(sb.toString());
            return null;
        }
    }

    private SecretKey retrieveKey(String str) {
        if (BuildFlags.supportsKeyStore) {
            try {
                // A missing alias gives a null entry, and an unreachable keystore gives a null
                // store. Both end here as null, which makes the caller generate a new key.
                return ((KeyStore.SecretKeyEntry) loadKeyStore().getEntry(str, null)).getSecretKey();
            } catch (Exception e) {
                Logger2.logError(e);
                return null;
            }
        }
        return null;
    }

    private void updateEnabledState() {
        // On when the database already exists, or when no settings file exists yet and the assets
        // ask for encryption. The result is cached after the first call.
        secureStorageEnabled = databaseExists(ExceptionHandlerApplication.getAppContext()) || (!AppHelper.settingsFileExists(ExceptionHandlerApplication.getAppContext()) && AppHelper.isEncryptionEnabledInAssets(ExceptionHandlerApplication.getAppContext()));
    }

    public String getDerivedKey() {
        if (derivedKey == null) {
            INSTANCE.getSecretKey2("SureKey");
            INSTANCE.deriveKey();
        }
        return derivedKey;
    }

    public SecretKey getSecretKey2(String str) {
        // Reuses the key stored under the alias if there is one and creates it otherwise. Either
        // way, derivedKey is recomputed from the result.
        if (secretKey == null) {
            synchronized (this) {
                secretKey = retrieveKey(str);
                if (secretKey == null) {
                    secretKey = generateSecretKey(str);
                }
                INSTANCE.deriveKey();
            }
        }
        return secretKey;
    }

    public boolean isSecureStorageEnabled() {
        if (!BuildFlags.supportsKeyStore) {
            return false;
        }
        if (secureStorageEnabled == null) {
            updateEnabledState();
        }
        return secureStorageEnabled.booleanValue();
    }

    public void deriveKey() {
        try {
            // If this throws, derivedKey stays null and getDerivedKey returns null.
            derivedKey = CryptoBase.encryptWithKey("ExampleVendorSeed", secretKey);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
