package res.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class StringIds {
    public static final int adminUnavailableMessage = R.string.adminUnavailableMessage;
    public static final int alphanumericPasswordTitle = R.string.alphanumericPasswordTitle;
    public static final int authenticatingStatus = R.string.authenticatingStatus;
    public static final int bluetoothNotSupported = R.string.bluetoothNotSupported;
    public static final int confirmPasswordTitle = R.string.confirmPasswordTitle;
    public static final int connectBlockedMsg = R.string.connectBlockedMsg;
    public static final int connectFailedMsg = R.string.connectFailedMsg;
    public static final int connectingStatus = R.string.connectingStatus;
    public static final int dialogTitle = R.string.dialogTitle;
    public static final int disconnectingStatus = R.string.disconnectingStatus;
    public static final int enableAdminMessage = R.string.enableAdminMessage;
    public static final int enableButton = R.string.enableButton;
    public static final int enableWifiPrompt = R.string.enableWifiPrompt;
    public static final int failedStatus = R.string.failedStatus;
    public static final int forgetFailedMsg = R.string.forgetFailedMsg;
    public static final int headsetConnected = R.string.headsetConnected;
    public static final int headsetDisconnected = R.string.headsetDisconnected;
    public static final int intervalTooLong = R.string.intervalTooLong;
    public static final int intervalTooShort = R.string.intervalTooShort;
    public static final int launchIntervalTitle = R.string.launchIntervalTitle;
    public static final int maxLengthReached = R.string.maxLengthReached;
    public static final int mediaConnected = R.string.mediaConnected;
    public static final int mediaDisconnected = R.string.mediaDisconnected;
    public static final int negativeButton = R.string.negativeButton;
    public static final int newPasswordTitle = R.string.newPasswordTitle;
    public static final int notNowButton = R.string.notNowButton;
    public static final int obtainingIpAddress = R.string.obtainingIpAddress;
    public static final int obtainingIpStatus = R.string.obtainingIpStatus;
    public static final int ok = R.string.ok;
    public static final int otherNetworksTitle = R.string.otherNetworksTitle;
    public static final int passwordChangeFailed = R.string.passwordChangeFailed;
    public static final int passwordChanged = R.string.passwordChanged;
    public static final int passwordMismatch = R.string.passwordMismatch;
    public static final int passwordRequired = R.string.passwordRequired;
    public static final int passwordSaved = R.string.passwordSaved;
    public static final int passwordTooShort = R.string.passwordTooShort;
    public static final int permissionDeniedMsg = R.string.permissionDeniedMsg;
    public static final int positiveButton = R.string.positiveButton;
    public static final int proxyHostRequired = R.string.proxyHostRequired;
    public static final int proxyPortInvalid = R.string.proxyPortInvalid;
    public static final int proxyPortRequired = R.string.proxyPortRequired;
    public static final int savedNetworksTitle = R.string.savedNetworksTitle;
    public static final int scanningStatus = R.string.scanningStatus;
    public static final int setPasswordMessage = R.string.setPasswordMessage;
    public static final int settingsTitle = R.string.settingsTitle;
    public static final int signalFair = R.string.signalFair;
    public static final int signalGood = R.string.signalGood;
    public static final int signalNone = R.string.signalNone;
    public static final int signalStrong = R.string.signalStrong;
    public static final int signalWeak = R.string.signalWeak;
    public static final int ssidRequired = R.string.ssidRequired;
    public static final int wrongPassword = R.string.wrongPassword;
    public static final int wrongPasswordMsg = R.string.wrongPasswordMsg;
}
