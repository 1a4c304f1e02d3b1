package dxu;

/**
 * The state of this app as a Datalogic DXU plugin: registered or not. Any broadcast to the DXU
 * receiver other than the registration request resets it.
 */
public class DxuPluginManager {

    private static boolean registered = false;

    static void setRegistered(boolean value) {
        registered = value;
    }

    public static void reset() {
        registered = false;
    }
}
