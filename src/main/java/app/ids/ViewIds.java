/*
 * Names view IDs in two blocks: 157 written-out int literals in lettered series, then fields that
 * copy the R.id entry of the same name. The literals are compile-time constants, so javac copies
 * them into each class that reads them, and a changed value reaches a reader only when that reader
 * is recompiled; the R-backed fields follow whatever IDs the build generates. Taken in the order
 * La to Lz, A to Z, La0 to Lz0, A0 to Z0, La1 to Lz1, A1 to Z1 and then viewLa2, the literal
 * values rise strictly, so no two literals are equal. The class is abstract with no abstract
 * members and holds only constants.
 */
package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource IDs.
 */
public abstract class ViewIds {
  /**
   * First of the A to Z series, which rises with gaps from 2131362053 here to 2131362335 at viewZ;
   * viewLz, at 2131362052, sits directly below it in value.
   */
  public static final int viewA = 2131362053;

  /**
   * The A0 to Z0 series runs from 2131362443 here to 2131362636 at viewZ0, three above viewLz0 at
   * 2131362440.
   */
  public static final int viewA0 = 2131362443;

  /**
   * The A1 to Z1 series runs from 2131362818 here to 2131362945 at viewZ1, above every L1 value,
   * the highest of which is 2131362792.
   */
  public static final int viewA1 = 2131362818;

  public static final int viewB = 2131362054;

  /**
   * Since every literal is a distinct compile-time constant, any set of them can serve as case
   * labels in one switch without a duplicate-label error.
   */
  public static final int viewB0 = 2131362444;

  public static final int viewB1 = 2131362819;

  public static final int viewC = 2131362055;

  public static final int viewC0 = 2131362478;

  public static final int viewC1 = 2131362839;

  public static final int viewD = 2131362056;

  public static final int viewD0 = 2131362481;

  public static final int viewD1 = 2131362840;

  public static final int viewE = 2131362057;

  public static final int viewE0 = 2131362514;

  public static final int viewE1 = 2131362843;

  public static final int viewF = 2131362058;

  public static final int viewF0 = 2131362516;

  public static final int viewF1 = 2131362844;

  public static final int viewG = 2131362059;

  public static final int viewG0 = 2131362532;

  public static final int viewG1 = 2131362845;

  /**
   * Values are not evenly spaced: viewG is 2131362059 and viewH 2131362079, so no field can be
   * found by adding an offset to viewA; each must be read by name.
   */
  public static final int viewH = 2131362079;

  public static final int viewH0 = 2131362544;

  public static final int viewH1 = 2131362846;

  public static final int viewI = 2131362080;

  public static final int viewI0 = 2131362546;

  public static final int viewI1 = 2131362855;

  public static final int viewJ = 2131362126;

  public static final int viewJ0 = 2131362559;

  public static final int viewJ1 = 2131362863;

  public static final int viewK = 2131362135;

  public static final int viewK0 = 2131362587;

  public static final int viewK1 = 2131362864;

  /**
   * Editing a literal such as this one leaves classes compiled earlier holding the old number,
   * since javac copied it into them; every reader must be rebuilt after a change.
   */
  public static final int viewL = 2131362136;

  public static final int viewL0 = 2131362588;

  public static final int viewL1 = 2131362867;

  public static final int viewM = 2131362144;

  public static final int viewM0 = 2131362589;

  public static final int viewM1 = 2131362868;

  public static final int viewN = 2131362145;

  public static final int viewN0 = 2131362590;

  public static final int viewN1 = 2131362869;

  public static final int viewO = 2131362146;

  public static final int viewO0 = 2131362591;

  public static final int viewO1 = 2131362870;

  /**
   * Each letter has three fields in source order, plain, 0 and 1, with La alone adding a 2, and
   * the fields of one letter are far apart in value, as with viewP at 2131362161 and viewP0 at
   * 2131362594.
   */
  public static final int viewP = 2131362161;

  public static final int viewP0 = 2131362594;

  public static final int viewP1 = 2131362871;

  public static final int viewQ = 2131362174;

  public static final int viewQ0 = 2131362603;

  public static final int viewQ1 = 2131362873;

  public static final int viewR = 2131362178;

  public static final int viewR0 = 2131362604;

  public static final int viewR1 = 2131362874;

  public static final int viewS = 2131362179;

  public static final int viewS0 = 2131362613;

  public static final int viewS1 = 2131362881;

  public static final int viewT = 2131362180;

  public static final int viewT0 = 2131362624;

  public static final int viewT1 = 2131362884;

  public static final int viewU = 2131362255;

  public static final int viewU0 = 2131362625;

  public static final int viewU1 = 2131362885;

  public static final int viewV = 2131362317;

  public static final int viewV0 = 2131362627;

  public static final int viewV1 = 2131362918;

  public static final int viewW = 2131362319;

  public static final int viewW0 = 2131362628;

  public static final int viewW1 = 2131362919;

  public static final int viewX = 2131362330;

  public static final int viewX0 = 2131362630;

  public static final int viewX1 = 2131362920;

  public static final int viewY = 2131362331;

  public static final int viewY0 = 2131362633;

  public static final int viewY1 = 2131362933;

  public static final int viewZ = 2131362335;

  public static final int viewZ0 = 2131362636;

  public static final int viewZ1 = 2131362945;

  /**
   * Start of the L series, whose plain values run from 2131361808 here, the smallest literal in
   * the class, up to 2131362052 at viewLz.
   */
  public static final int viewLa = 2131361808;

  public static final int viewLa0 = 2131362340;

  public static final int viewLa1 = 2131362638;

  /**
   * The only field with a 2 suffix and, at 2131362964, the largest literal in the class, above
   * viewZ1 at 2131362945.
   */
  public static final int viewLa2 = 2131362964;

  public static final int viewLb = 2131361815;

  public static final int viewLb0 = 2131362344;

  public static final int viewLb1 = 2131362639;

  public static final int viewLc = 2131361876;

  public static final int viewLc0 = 2131362346;

  public static final int viewLc1 = 2131362646;

  public static final int viewLd = 2131361899;

  public static final int viewLd0 = 2131362347;

  public static final int viewLd1 = 2131362657;

  public static final int viewLe = 2131361923;

  public static final int viewLe0 = 2131362351;

  public static final int viewLe1 = 2131362666;

  public static final int viewLf = 2131361924;

  /**
   * From viewLf0 at 2131362356 through viewLo0 at 2131362365 the values are consecutive, but the
   * run breaks at viewLp0, 2131362381, so it gives no rule for other fields.
   */
  public static final int viewLf0 = 2131362356;

  public static final int viewLf1 = 2131362677;

  public static final int viewLg = 2131361925;

  public static final int viewLg0 = 2131362357;

  public static final int viewLg1 = 2131362679;

  public static final int viewLh = 2131361926;

  public static final int viewLh0 = 2131362358;

  public static final int viewLh1 = 2131362693;

  public static final int viewLi = 2131361927;

  public static final int viewLi0 = 2131362359;

  public static final int viewLi1 = 2131362694;

  public static final int viewLj = 2131361934;

  public static final int viewLj0 = 2131362360;

  public static final int viewLj1 = 2131362695;

  public static final int viewLk = 2131361945;

  public static final int viewLk0 = 2131362361;

  public static final int viewLk1 = 2131362696;

  public static final int viewLl = 2131361946;

  public static final int viewLl0 = 2131362362;

  public static final int viewLl1 = 2131362699;

  public static final int viewLm = 2131361947;

  public static final int viewLm0 = 2131362363;

  public static final int viewLm1 = 2131362700;

  public static final int viewLn = 2131361977;

  public static final int viewLn0 = 2131362364;

  public static final int viewLn1 = 2131362732;

  public static final int viewLo = 2131361978;

  public static final int viewLo0 = 2131362365;

  public static final int viewLo1 = 2131362752;

  public static final int viewLp = 2131361981;

  public static final int viewLp0 = 2131362381;

  public static final int viewLp1 = 2131362769;

  public static final int viewLq = 2131361993;

  public static final int viewLq0 = 2131362388;

  public static final int viewLq1 = 2131362771;

  public static final int viewLr = 2131361995;

  public static final int viewLr0 = 2131362392;

  public static final int viewLr1 = 2131362782;

  public static final int viewLs = 2131362005;

  public static final int viewLs0 = 2131362414;

  public static final int viewLs1 = 2131362783;

  public static final int viewLt = 2131362008;

  public static final int viewLt0 = 2131362415;

  public static final int viewLt1 = 2131362786;

  public static final int viewLu = 2131362011;

  public static final int viewLu0 = 2131362417;

  public static final int viewLu1 = 2131362787;

  /**
   * viewLv and viewLw are 2131362032 and 2131362033, yet their 0 fields are 2131362419 and
   * 2131362436, so spacing in one series says nothing about another.
   */
  public static final int viewLv = 2131362032;

  public static final int viewLv0 = 2131362419;

  public static final int viewLv1 = 2131362788;

  public static final int viewLw = 2131362033;

  public static final int viewLw0 = 2131362436;

  public static final int viewLw1 = 2131362789;

  public static final int viewLx = 2131362046;

  public static final int viewLx0 = 2131362438;

  public static final int viewLx1 = 2131362790;

  public static final int viewLy = 2131362051;

  public static final int viewLy0 = 2131362439;

  public static final int viewLy1 = 2131362791;

  /**
   * viewLz comes last in the L series in source, yet its values sit just below the A series ones:
   * 2131362052 against viewA at 2131362053, 2131362440 against 2131362443, and 2131362792 against
   * 2131362818.
   */
  public static final int viewLz = 2131362052;

  public static final int viewLz0 = 2131362440;

  /**
   * Last literal in source; nothing in this class checks these values against the R-backed fields
   * that follow.
   */
  public static final int viewLz1 = 2131362792;

  // Names the callers read, each backed by its resource.
  public static final int activateButton = R.id.activateButton;
  /**
   * Every field in this block copies the R.id entry with exactly the same name, so once an id is
   * gone from every resource file its R field disappears and the matching line here stops
   * compiling.
   */
  public static final int allowButton = R.id.allowButton;
  public static final int allowTillRebootButton = R.id.allowTillRebootButton;
  public static final int amazonAppStoreButton = R.id.amazonAppStoreButton;
  public static final int autoImportCancelBtn = R.id.autoImportCancelBtn;
  public static final int autoImportOKBtn = R.id.autoImportOKBtn;
  /**
   * back and backButton are two different IDs; findViewById with one returns null for a view that
   * the layout tags with the other.
   */
  public static final int back = R.id.back;
  public static final int backButton = R.id.backButton;
  public static final int blockTimeInput = R.id.blockTimeInput;
  public static final int browseFileIV = R.id.browseFileIV;
  /**
   * btnCloudId, cloudIdET, cloudIdText, lblCloudId and txtCloudId are five distinct IDs, and none
   * stands in for another in a lookup.
   */
  public static final int btnCloudId = R.id.btnCloudId;
  public static final int cancelButton = R.id.cancelButton;
  public static final int cancelOption = R.id.cancelOption;
  public static final int clearButton = R.id.clearButton;
  /**
   * close, closeButton and close_button are three separate IDs, so each lookup must use the one
   * that the inflated layout actually declares.
   */
  public static final int close = R.id.close;
  public static final int closeButton = R.id.closeButton;
  public static final int close_button = R.id.close_button;
  public static final int cloudIconIV = R.id.cloudIconIV;
  public static final int cloudIdET = R.id.cloudIdET;
  public static final int cloudIdText = R.id.cloudIdText;
  public static final int cloudRB = R.id.cloudRB;
  public static final int communicationConsentCheckbox = R.id.communicationConsentCheckbox;
  public static final int countdownText = R.id.countdownText;
  /**
   * countrySpinner and detailsCountrySpinner, like nameInput and detailsNameInput, are separate
   * IDs, so a lookup with one never returns the view tagged with the other.
   */
  public static final int countrySpinner = R.id.countrySpinner;
  public static final int denyButton = R.id.denyButton;
  public static final int denyTillRebootButton = R.id.denyTillRebootButton;
  public static final int descriptionText = R.id.descriptionText;
  public static final int detailsCloseButton = R.id.detailsCloseButton;
  public static final int detailsCountrySpinner = R.id.detailsCountrySpinner;
  public static final int detailsNameInput = R.id.detailsNameInput;
  public static final int detailsNameLayout = R.id.detailsNameLayout;
  public static final int detailsPhoneInput = R.id.detailsPhoneInput;
  public static final int detailsPhoneLayout = R.id.detailsPhoneLayout;
  public static final int detailsSubmitButton = R.id.detailsSubmitButton;
  /**
   * dialogMessage, message, messageText and overlayMessage are four distinct IDs, and the same
   * holds for dialogTitle, title, titleText, toolbarTitle and overlayTitle.
   */
  public static final int dialogMessage = R.id.dialogMessage;
  public static final int dialogTitle = R.id.dialogTitle;
  public static final int directDownloadButton = R.id.directDownloadButton;
  public static final int doneButton = R.id.doneButton;
  public static final int download_button = R.id.download_button;
  public static final int editText = R.id.editText;
  /**
   * emailField and emailInput differ, as do phoneField and phoneInput; a lookup returns null when
   * the searched view tree has no view with the given ID.
   */
  public static final int emailField = R.id.emailField;
  public static final int emailInput = R.id.emailInput;
  public static final int emailLayout = R.id.emailLayout;
  public static final int enterCodeText = R.id.enterCodeText;
  public static final int existingCloudLabel = R.id.existingCloudLabel;
  public static final int exitMessageText = R.id.exitMessageText;
  public static final int exportInfo = R.id.exportInfo;
  public static final int extraOptions = R.id.extraOptions;
  public static final int filePathET = R.id.filePathET;
  public static final int fileRB = R.id.fileRB;
  public static final int googlePlayButton = R.id.googlePlayButton;
  public static final int gridLayout = R.id.gridLayout;
  public static final int header = R.id.header;
  public static final int imageView = R.id.imageView;
  public static final int installOption = R.id.installOption;
  public static final int intervalRadioButton = R.id.intervalRadioButton;
  public static final int itemContainer = R.id.itemContainer;
  public static final int itemLabel = R.id.itemLabel;
  public static final int itemSummary = R.id.itemSummary;
  public static final int itemTitle = R.id.itemTitle;
  public static final int itemValue = R.id.itemValue;
  public static final int kmRadioButton = R.id.kmRadioButton;
  public static final int largerUnit = R.id.largerUnit;
  public static final int lastLog = R.id.lastLog;
  public static final int lblCloudId = R.id.lblCloudId;
  public static final int legalConsentCheckbox = R.id.legalConsentCheckbox;
  public static final int list = R.id.list;
  public static final int list_vertical = R.id.list_vertical;
  /**
   * market_alt_button and market_button are separate IDs despite the shared stem.
   */
  public static final int market_alt_button = R.id.market_alt_button;
  public static final int market_button = R.id.market_button;
  public static final int message = R.id.message;
  public static final int messageText = R.id.messageText;
  public static final int milesRadioButton = R.id.milesRadioButton;
  public static final int minutesOption = R.id.minutesOption;
  public static final int nameInput = R.id.nameInput;
  public static final int nameLayout = R.id.nameLayout;
  public static final int nextButton = R.id.nextButton;
  public static final int nixIcon = R.id.nixIcon;
  public static final int nixTitle = R.id.nixTitle;
  /**
   * okButton, doneButton and submitButton are distinct IDs, so a listener set on the view found by
   * one fires only for that view.
   */
  public static final int okButton = R.id.okButton;
  public static final int orgNameField = R.id.orgNameField;
  public static final int overlayContainer = R.id.overlayContainer;
  public static final int overlayMessage = R.id.overlayMessage;
  public static final int overlayRoot = R.id.overlayRoot;
  public static final int overlayTitle = R.id.overlayTitle;
  public static final int pageCountLabel = R.id.pageCountLabel;
  public static final int pageLabel = R.id.pageLabel;
  public static final int permissionCheckbox = R.id.permissionCheckbox;
  public static final int permissionIcon = R.id.permissionIcon;
  public static final int permissionIcons = R.id.permissionIcons;
  public static final int permissionList = R.id.permissionList;
  public static final int personalRadio = R.id.personalRadio;
  public static final int phoneField = R.id.phoneField;
  public static final int phoneInput = R.id.phoneInput;
  public static final int phoneLayout = R.id.phoneLayout;
  public static final int preference_icon = R.id.preference_icon;
  public static final int prevButton = R.id.prevButton;
  public static final int privacyImage = R.id.privacyImage;
  public static final int privacyMessage = R.id.privacyMessage;
  public static final int privacyTitle = R.id.privacyTitle;
  public static final int professionalRadio = R.id.professionalRadio;
  public static final int qrCodeImage = R.id.qrCodeImage;
  public static final int restartTypeGroup = R.id.restartTypeGroup;
  public static final int scheduleCheckBox = R.id.scheduleCheckBox;
  /**
   * search, searchView and searchCloseButton are three separate IDs.
   */
  public static final int search = R.id.search;
  public static final int searchCloseButton = R.id.searchCloseButton;
  public static final int searchView = R.id.searchView;
  public static final int secondsOption = R.id.secondsOption;
  public static final int smallerUnit = R.id.smallerUnit;
  public static final int startTimeRadioButton = R.id.startTimeRadioButton;
  public static final int statusText = R.id.statusText;
  public static final int submitButton = R.id.submitButton;
  public static final int termsText = R.id.termsText;
  public static final int timeLabel = R.id.timeLabel;
  public static final int timePicker = R.id.timePicker;
  public static final int timeText = R.id.timeText;
  public static final int timeoutInput = R.id.timeoutInput;
  public static final int title = R.id.title;
  public static final int titleText = R.id.titleText;
  public static final int toolbar = R.id.toolbar;
  public static final int toolbarTitle = R.id.toolbarTitle;
  public static final int txtCloudId = R.id.txtCloudId;
  /**
   * unitRadioGroup and unitSelector are different IDs, so reading one where the layout declares
   * the other yields null from findViewById.
   */
  public static final int unitRadioGroup = R.id.unitRadioGroup;
  public static final int unitSelector = R.id.unitSelector;
  public static final int usageTypeGroup = R.id.usageTypeGroup;
  public static final int usage_access_action = R.id.usage_access_action;
  public static final int usage_access_close = R.id.usage_access_close;
  public static final int usage_access_icon = R.id.usage_access_icon;
  public static final int usage_access_title = R.id.usage_access_title;
  public static final int valueEdit = R.id.valueEdit;
  /**
   * Last view field; an id added to the layouts is reachable through this class only after a
   * matching field is added here.
   */
  public static final int webView = R.id.webView;
}
