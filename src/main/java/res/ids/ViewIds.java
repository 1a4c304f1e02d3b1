/*
 * Maps names to int view ids in two ways: most fields are int literals, and the closing block
 * copies each value from the generated R.id class under the same name. There are no methods or
 * instance state; every member is a static final int read as ViewIds.name. By value, the literal
 * blocks run in ascending order without overlap: itemA–Z, viewA–Z, itemA0–Z0, viewA0–Z0,
 * itemA1–Z1, viewA1–N1. So no two literals share a value. Being constant expressions, the literals
 * are inlined into every class that reads them, and a changed value reaches those classes only
 * when they are recompiled.
 */
package res.ids;

import com.zallaren.surevideo.R;

/**
 * Declared abstract, so new ViewIds() does not compile. It has no abstract members and serves only
 * as a holder for static constants.
 */
public abstract class ViewIds {
    /**
     * This block rises from 2131361999 to 2131362112 with uneven gaps. viewA to viewC are
     * consecutive (2131361999 to 2131362001), then viewD skips to 2131362003. So no id can be
     * reached from viewA by adding a letter's position.
     */
    public static final int viewA = 2131361999;
    public static final int viewB = 2131362000;
    public static final int viewC = 2131362001;
    public static final int viewD = 2131362003;
    public static final int viewE = 2131362004;
    public static final int viewF = 2131362006;
    public static final int viewG = 2131362007;
    public static final int viewH = 2131362008;
    /**
     * After viewH at 2131362008 the values skip to 2131362014, then viewI through viewQ run
     * consecutively up to 2131362022.
     */
    public static final int viewI = 2131362014;
    public static final int viewJ = 2131362015;
    public static final int viewK = 2131362016;
    public static final int viewL = 2131362017;
    public static final int viewM = 2131362018;
    public static final int viewN = 2131362019;
    public static final int viewO = 2131362020;
    public static final int viewP = 2131362021;
    public static final int viewQ = 2131362022;
    /**
     * The gaps widen from here: viewQ is 2131362022, viewR 2131362031 and viewS 2131362061, steps
     * of 9 and then 30.
     */
    public static final int viewR = 2131362031;
    public static final int viewS = 2131362061;
    public static final int viewT = 2131362064;
    public static final int viewU = 2131362081;
    public static final int viewV = 2131362097;
    public static final int viewW = 2131362099;
    public static final int viewX = 2131362110;
    public static final int viewY = 2131362111;
    /**
     * viewZ ends at 2131362112, one below itemA0 (2131362113), so these two blocks are adjacent in
     * value although declared far apart.
     */
    public static final int viewZ = 2131362112;

    /**
     * Every value here is below viewA; the block spans 2131361797 to 2131361998. itemQ through
     * itemX form a run of eight consecutive values, 2131361985 to 2131361992.
     */
    public static final int itemA = 2131361797;
    public static final int itemB = 2131361812;
    public static final int itemC = 2131361813;
    public static final int itemD = 2131361814;
    public static final int itemE = 2131361898;
    public static final int itemF = 2131361909;
    public static final int itemG = 2131361920;
    public static final int itemH = 2131361921;
    public static final int itemI = 2131361936;
    public static final int itemJ = 2131361937;
    public static final int itemK = 2131361956;
    public static final int itemL = 2131361958;
    public static final int itemM = 2131361979;
    public static final int itemN = 2131361980;
    public static final int itemO = 2131361983;
    public static final int itemP = 2131361984;
    public static final int itemQ = 2131361985;
    public static final int itemR = 2131361986;
    public static final int itemS = 2131361987;
    public static final int itemT = 2131361988;
    public static final int itemU = 2131361989;
    public static final int itemV = 2131361990;
    public static final int itemW = 2131361991;
    public static final int itemX = 2131361992;
    public static final int itemY = 2131361997;
    public static final int itemZ = 2131361998;


    /**
     * From here names carry a digit. Where a letter has both, its 1 constant is declared before
     * its 0 partner, and the partners are not a fixed distance apart. viewA1 − viewA0 = 2131362871
     * − 2131362373 = 498, while viewB1 − viewB0 = 2131362880 − 2131362374 = 506. So neither member
     * of a pair can be computed from the other.
     */
    public static final int viewA1 = 2131362871;
    public static final int viewA0 = 2131362373;

    public static final int viewB1 = 2131362880;
    public static final int viewB0 = 2131362374;

    public static final int viewC1 = 2131362886;
    public static final int viewC0 = 2131362380;

    public static final int viewD1 = 2131362887;
    public static final int viewD0 = 2131362382;


    /**
     * The view 1-series jumps by 30 here, from viewD1 at 2131362887 to viewE1 at 2131362917, while
     * viewC1 and viewD1 are consecutive.
     */
    public static final int viewE1 = 2131362917;
    public static final int viewE0 = 2131362388;

    public static final int viewF1 = 2131362922;
    public static final int viewF0 = 2131362396;

    public static final int viewG1 = 2131362924;
    public static final int viewG0 = 2131362397;


    public static final int viewH1 = 2131362933;
    public static final int viewH0 = 2131362402;

    public static final int viewI1 = 2131362938;
    public static final int viewI0 = 2131362423;

    public static final int viewJ1 = 2131362939;
    public static final int viewJ0 = 2131362427;

    public static final int viewK1 = 2131362967;
    public static final int viewK0 = 2131362430;

    public static final int viewL1 = 2131362972;
    /**
     * viewL0 jumps to 2131362525 from viewK0 at 2131362430, a gap of 95 within the view 0-series.
     */
    public static final int viewL0 = 2131362525;

    public static final int viewM1 = 2131362976;
    public static final int viewM0 = 2131362526;


    /**
     * viewN1 (2131362979) is the largest literal in the class and the last of the view 1-series,
     * which covers only A through N.
     */
    public static final int viewN1 = 2131362979;
    public static final int viewN0 = 2131362530;

    /**
     * From viewO0 on, letters have only a 0 constant: the view 0-series has 26 names, A through Z,
     * while the 1-series stops at N with 14.
     */
    public static final int viewO0 = 2131362538;

    public static final int viewP0 = 2131362539;
    public static final int viewQ0 = 2131362544;
    public static final int viewR0 = 2131362548;


    public static final int viewS0 = 2131362550;
    public static final int viewT0 = 2131362551;
    public static final int viewU0 = 2131362552;
    public static final int viewV0 = 2131362557;
    public static final int viewW0 = 2131362573;
    public static final int viewX0 = 2131362575;
    public static final int viewY0 = 2131362576;
    /**
     * viewZ0 (2131362577) sits one below itemA1 (2131362578), so the view 0-series lies wholly
     * between the item 0-series and the item 1-series in value.
     */
    public static final int viewZ0 = 2131362577;




    /**
     * Unlike the view pairs, every letter A through Z has both an item 1 and an item 0 constant.
     * The 0-series spans 2131362113 to 2131362372 and the 1-series 2131362578 to 2131362776, so
     * every 1 value exceeds every 0 value. For example, itemA1 − itemA0 = 2131362578 − 2131362113
     * = 465.
     */
    public static final int itemA1 = 2131362578;
    public static final int itemA0 = 2131362113;

    public static final int itemB1 = 2131362592;
    public static final int itemB0 = 2131362114;

    public static final int itemC1 = 2131362593;
    public static final int itemC0 = 2131362115;

    public static final int itemD1 = 2131362595;
    public static final int itemD0 = 2131362116;


    public static final int itemE1 = 2131362606;
    public static final int itemE0 = 2131362122;

    public static final int itemF1 = 2131362610;
    public static final int itemF0 = 2131362130;

    public static final int itemG1 = 2131362611;
    public static final int itemG0 = 2131362131;



    public static final int itemH1 = 2131362612;
    public static final int itemH0 = 2131362132;

    public static final int itemI1 = 2131362638;
    public static final int itemI0 = 2131362133;


    public static final int itemJ1 = 2131362639;
    public static final int itemJ0 = 2131362152;


    public static final int itemK1 = 2131362669;
    public static final int itemK0 = 2131362153;

    public static final int itemL1 = 2131362670;
    public static final int itemL0 = 2131362165;

    public static final int itemM1 = 2131362671;
    public static final int itemM0 = 2131362166;


    public static final int itemN1 = 2131362673;
    public static final int itemN0 = 2131362167;


    public static final int itemO1 = 2131362678;
    public static final int itemO0 = 2131362168;



    public static final int itemP1 = 2131362681;
    public static final int itemP0 = 2131362170;


    public static final int itemQ1 = 2131362689;
    public static final int itemQ0 = 2131362172;


    public static final int itemR1 = 2131362720;
    public static final int itemR0 = 2131362177;



    /**
     * itemS0 jumps to 2131362276 from itemR0 at 2131362177, a gap of 99, the widest between
     * neighbouring item 0 values.
     */
    public static final int itemS1 = 2131362721;
    public static final int itemS0 = 2131362276;



    public static final int itemT1 = 2131362733;
    public static final int itemT0 = 2131362286;


    public static final int itemU1 = 2131362734;
    public static final int itemU0 = 2131362287;


    public static final int itemV1 = 2131362742;
    public static final int itemV0 = 2131362323;


    public static final int itemW1 = 2131362743;
    public static final int itemW0 = 2131362334;

    public static final int itemX1 = 2131362756;
    public static final int itemX0 = 2131362369;


    public static final int itemY1 = 2131362767;
    public static final int itemY0 = 2131362371;


    /**
     * itemZ1 (2131362776) is the top of the item literals. The next larger literal, viewA1, is 95
     * higher at 2131362871; this is the only break between value-adjacent literal blocks.
     */
    public static final int itemZ1 = 2131362776;
    public static final int itemZ0 = 2131362372;

    // Names the callers read, each backed by its resource.
    public static final int addNetworkFab = R.id.addNetworkFab;
    /**
     * The alias block is in alphabetical order by field name, from addNetworkFab to wifiSwitch.
     * Each value is read from R.id when this class compiles. Removing or renaming a resource id
     * therefore makes the matching line fail to build, instead of leaving a stale number as a
     * literal would.
     */
    public static final int adminOkButton = R.id.adminOkButton;
    public static final int adminPinField = R.id.adminPinField;
    public static final int adminPinHint = R.id.adminPinHint;
    public static final int adminUnlockButton = R.id.adminUnlockButton;
    public static final int advancedCheck = R.id.advancedCheck;
    public static final int allowOpenNetworkCheck = R.id.allowOpenNetworkCheck;
    public static final int anonymousIdentityField = R.id.anonymousIdentityField;
    public static final int anonymousIdentityLabel = R.id.anonymousIdentityLabel;
    public static final int authHostText = R.id.authHostText;
    public static final int authMessageText = R.id.authMessageText;
    public static final int autoLaunchCheck = R.id.autoLaunchCheck;
    public static final int backButton = R.id.backButton;
    public static final int bluetoothToggle = R.id.bluetoothToggle;
    public static final int brightnessPercent = R.id.brightnessPercent;
    public static final int brightnessSeekBar = R.id.brightnessSeekBar;
    public static final int bssidText = R.id.bssidText;
    public static final int caCertField = R.id.caCertField;
    public static final int caCertLabel = R.id.caCertLabel;
    public static final int cancelButton = R.id.cancelButton;
    public static final int cancelHiddenNetworkButton = R.id.cancelHiddenNetworkButton;
    public static final int channelText = R.id.channelText;
    public static final int clearButton = R.id.clearButton;
    public static final int clientCertField = R.id.clientCertField;
    public static final int clientCertLabel = R.id.clientCertLabel;
    public static final int confirmNextButton = R.id.confirmNextButton;
    /**
     * confirmPassword and confirmPasswordEditText are separate names, each copying its own R.id
     * field, so choosing between them reads a different resource field. newPassword and
     * oldPassword have the same paired shape below.
     */
    public static final int confirmPassword = R.id.confirmPassword;
    public static final int confirmPasswordEditText = R.id.confirmPasswordEditText;
    public static final int connectButton = R.id.connectButton;
    public static final int connectedLabel = R.id.connectedLabel;
    public static final int connectedLayout = R.id.connectedLayout;
    public static final int connectedSection = R.id.connectedSection;
    public static final int connectionStatusText = R.id.connectionStatusText;
    public static final int delayEditText = R.id.delayEditText;
    public static final int detailsText = R.id.detailsText;
    public static final int deviceTypeList = R.id.deviceTypeList;
    /**
     * The ten digit button ids are separate fields, and nothing here ties their values together.
     * Turning a digit into its button id therefore needs an explicit mapping, not digit0Button
     * plus the digit.
     */
    public static final int digit0Button = R.id.digit0Button;
    public static final int digit1Button = R.id.digit1Button;
    public static final int digit2Button = R.id.digit2Button;
    public static final int digit3Button = R.id.digit3Button;
    public static final int digit4Button = R.id.digit4Button;
    public static final int digit5Button = R.id.digit5Button;
    public static final int digit6Button = R.id.digit6Button;
    public static final int digit7Button = R.id.digit7Button;
    public static final int digit8Button = R.id.digit8Button;
    public static final int digit9Button = R.id.digit9Button;
    public static final int disconnectButton = R.id.disconnectButton;
    public static final int disconnectedLabel = R.id.disconnectedLabel;
    public static final int disconnectedSection = R.id.disconnectedSection;
    /**
     * dns1 and dns2 each have a Field and a Label alias, as do gateway, identity, caCert and
     * clientCert, so a label and its input are looked up by separate ids.
     */
    public static final int dns1Field = R.id.dns1Field;
    public static final int dns1Label = R.id.dns1Label;
    public static final int dns2Field = R.id.dns2Field;
    public static final int dns2Label = R.id.dns2Label;
    public static final int eapMethodLabel = R.id.eapMethodLabel;
    public static final int eapMethodSpinner = R.id.eapMethodSpinner;
    public static final int emptyStateText = R.id.emptyStateText;
    public static final int forgetButton = R.id.forgetButton;
    public static final int gatewayField = R.id.gatewayField;
    public static final int gatewayInfoText = R.id.gatewayInfoText;
    public static final int gatewayLabel = R.id.gatewayLabel;
    public static final int headerTitle = R.id.headerTitle;
    public static final int hiddenPasswordField = R.id.hiddenPasswordField;
    public static final int hiddenPasswordToggle = R.id.hiddenPasswordToggle;
    public static final int hideForgetButtonCheck = R.id.hideForgetButtonCheck;
    public static final int hideIpSettingsCheck = R.id.hideIpSettingsCheck;
    public static final int hideProxyCheck = R.id.hideProxyCheck;
    public static final int hintText = R.id.hintText;
    public static final int identityField = R.id.identityField;
    public static final int identityLabel = R.id.identityLabel;
    public static final int intervalCancelButton = R.id.intervalCancelButton;
    public static final int intervalDialogTitle = R.id.intervalDialogTitle;
    public static final int intervalOkButton = R.id.intervalOkButton;
    public static final int ipAddressField = R.id.ipAddressField;
    public static final int ipInfoText = R.id.ipInfoText;
    public static final int ipLabel = R.id.ipLabel;
    public static final int ipModeSpinner = R.id.ipModeSpinner;
    public static final int ipSection = R.id.ipSection;
    public static final int keyboardToggleButton = R.id.keyboardToggleButton;
    public static final int labelText = R.id.labelText;
    public static final int launchOpenNetworkCheck = R.id.launchOpenNetworkCheck;
    public static final int loadDefaultUrlCheck = R.id.loadDefaultUrlCheck;
    public static final int loadingText = R.id.loadingText;
    public static final int logoImage = R.id.logoImage;
    public static final int minutesRadio = R.id.minutesRadio;
    public static final int networkList = R.id.networkList;
    public static final int networkPasswordField = R.id.networkPasswordField;
    public static final int newPassword = R.id.newPassword;
    public static final int newPasswordEditText = R.id.newPasswordEditText;
    public static final int nextButton = R.id.nextButton;
    public static final int okButton = R.id.okButton;
    public static final int oldPassword = R.id.oldPassword;
    public static final int oldPasswordEditText = R.id.oldPasswordEditText;
    public static final int openNetworkLabel = R.id.openNetworkLabel;
    public static final int otherLabel = R.id.otherLabel;
    public static final int passwordInput = R.id.passwordInput;
    public static final int passwordLabel = R.id.passwordLabel;
    public static final int passwordSection = R.id.passwordSection;
    public static final int passwordText = R.id.passwordText;
    public static final int passwordToggle = R.id.passwordToggle;
    public static final int phase2Label = R.id.phase2Label;
    public static final int phase2Spinner = R.id.phase2Spinner;
    public static final int prefixLabel = R.id.prefixLabel;
    public static final int prefixLengthField = R.id.prefixLengthField;
    public static final int proxyBypassField = R.id.proxyBypassField;
    public static final int proxyCheck = R.id.proxyCheck;
    public static final int proxyHostField = R.id.proxyHostField;
    public static final int proxyPortField = R.id.proxyPortField;
    public static final int rowLayout = R.id.rowLayout;
    public static final int saveHiddenNetworkButton = R.id.saveHiddenNetworkButton;
    public static final int saveProxyButton = R.id.saveProxyButton;
    public static final int scanButton = R.id.scanButton;
    public static final int scanProgress = R.id.scanProgress;
    public static final int secondsRadio = R.id.secondsRadio;
    public static final int securitySpinner = R.id.securitySpinner;
    public static final int securityText = R.id.securityText;
    public static final int selectAllCheckBox = R.id.selectAllCheckBox;
    public static final int selectAllImage = R.id.selectAllImage;
    public static final int selectAllLayout = R.id.selectAllLayout;
    public static final int signalIcon = R.id.signalIcon;
    public static final int signalText = R.id.signalText;
    public static final int simLabel = R.id.simLabel;
    public static final int simSpinner = R.id.simSpinner;
    public static final int ssidField = R.id.ssidField;
    public static final int ssidText = R.id.ssidText;
    public static final int staticIpCheck = R.id.staticIpCheck;
    public static final int staticIpLayout = R.id.staticIpLayout;
    public static final int statusText = R.id.statusText;
    public static final int surelockLabel = R.id.surelockLabel;
    public static final int surelockSection = R.id.surelockSection;
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarButton = R.id.toolbarButton;
    public static final int unitGroup = R.id.unitGroup;
    public static final int urlDialogText = R.id.urlDialogText;
    public static final int urlEditText = R.id.urlEditText;
    public static final int urlText = R.id.urlText;
    public static final int usernameInput = R.id.usernameInput;
    public static final int warningLabel = R.id.warningLabel;
    public static final int warningSlider = R.id.warningSlider;
    public static final int webView = R.id.webView;
    public static final int wifiSwitch = R.id.wifiSwitch;
}
