package app.config;

/**
 * Names of settings keys that other parts (the MDM among them) read and write by name;
 * toString() gives the stored key.
 */
public enum ConfigKey {
    MDM_GUID
}
