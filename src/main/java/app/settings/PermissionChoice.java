package app.settings;

/**
 * The answers of the authorization prompt, sent as the int extra "permission".
 */
public enum PermissionChoice {
    ALLOWTHISTIME(0),
    ALLOWTILLREBOOT(1),
    DENYTHISTIME(2),
    DENYTILLREBOOT(3);

    private final int code;

    PermissionChoice(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
