/*
 * Loads OEM branding and option settings once from an XML file on the system partition and caches
 * them in a static field. loadSettings reads the primary path, falls back to the vendor path when
 * that text is blank, and passes the text to parseOemSettings. That method decrypts the entry
 * meant for this app, checks its Adler-32, and hands the plain XML to parsePrimarySettings or
 * parseSecondarySettings. Those check the manufacturer and platform signature and decrypt each
 * field with its tag name as passphrase; getBrandName and getAppString read the cached result.
 */
package app.oem;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.settings.AppHelper;
import app.settings.Logger2;

import com.zallaren.common.ui.ImportExportSettings;

import java.io.File;
import java.util.regex.Pattern;
import java.util.zip.Adler32;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class OemSettingsLoader {
    /**
     * This path is read first; the vendor path is tried only when this file's text is blank.
     */
    public final static String primaryOemPath = new String(new byte[]{47, 115, 121, 115, 116, 101, 109, 47, 101, 116,
            99, 47, 79, 69, 77, 83, 101, 116, 116, 105, 110, 103, 115, 46, 120, 109, 108});
    public final static String vendorOemPath = new File("/system/vendor/etc/Apps/Vendor1/SureLock", "OEMSettings.xml")
            .getAbsolutePath();
    /**
     * Every decryption uses this one salt with an iteration count of 8, and both must match the
     * values used at encryption. The eight ASCII characters give the eight-byte salt that
     * PBEWithMD5AndDES takes.
     */
    private final static byte[] passphraseSalt = "#Vendor1".getBytes();

    /**
     * Only a non-null result stays cached. Because getSettings tests for null, a failed load is
     * repeated on every call, and each repeat rereads the file.
     */
    private static OemSettings cachedSettings;

    /**
     * Returns the unsigned 32-bit Adler-32 as a long, so it compares directly with Long.parseLong
     * of the entry's checksum attribute. A null text, which is what decrypt returns on failure,
     * throws NullPointerException here. parseOemSettings catches that and returns null.
     */
    private static long checksum(String text) {
        Adler32 checksum = new Adler32();
        checksum.update(text.getBytes());
        long value = checksum.getValue();
        checksum.reset();
        return value;
    }

    // Decrypts URL-safe Base64 PBE ciphertext; the tag name serves as passphrase
    private static String decrypt(String encrypted, char[] passphrase) {
        try {
            // The key is derived from the passphrase characters. A wrong passphrase or corrupt
            // data makes doFinal throw, and the exception is logged and turned into a null result.
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passphrase));
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(passphraseSalt, 8));

            // Expects the URL-safe alphabet with no padding and no line breaks, the same flags
            // that decodeBitmap uses.
            byte[] decodedBytes = Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

            // Callers that feed a null from here to Boolean.parseBoolean get false, while
            // Integer.parseInt throws, and their catch turns that into a null result.
            return new String(cipher.doFinal(decodedBytes), "UTF-8");
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return null;
    }

    /**
     * Returns null when the attribute is absent. Integer.parseInt and Long.parseLong then throw
     * NumberFormatException, and the calling parser's catch turns that into null.
     */
    private static String getAttributeValue(Node node, String attrName) {
        Node attrValue = node.getAttributes().getNamedItem(attrName);
        if (attrValue != null && attrValue.getNodeValue() != null)
            return attrValue.getNodeValue();
        else
            return null;
    }

    private static String readFileText(String filePath) {
        // Starting from an empty string means a missing file, an unreadable file or a thrown error
        // all yield "", which loadSettings treats as blank.
        String fileText = "";
        try {
            File file = new File(filePath);
            if (file.exists() && file.canRead())
                fileText = AppHelper.readFileContent(file.getAbsolutePath(), false);
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        return fileText;
    }

    /**
     * Returns the cached object once a load has succeeded. Otherwise it runs loadSettings again
     * and stores whatever that returns, null included.
     */
    public static OemSettings getSettings() {
        if (cachedSettings != null)
            return cachedSettings;

        System.currentTimeMillis();

        cachedSettings = loadSettings();

        return cachedSettings;
    }

    /**
     * Parses the decrypted secondary document, whose root element must be the secondary product
     * tag. Each known child element is decrypted with its own tag name as the passphrase, and
     * unknown elements are ignored. A manufacturer or signature mismatch returns null as soon as
     * that element is reached, discarding the fields read before it. A result is built only if a
     * non-empty brand name was decrypted; any exception is logged and yields null.
     */
    private static OemSettings.SecondaryProductSettings parseSecondarySettings(String secondaryXml) {
        try {
            Node node = AppHelper.parseXml(secondaryXml).getFirstChild();

            if (node != null) {
                // Skip a leading non-element node
                if (node.getNodeName() == null || node.getNodeType() == Node.ELEMENT_NODE) ;
                else
                    node = node.getNextSibling();

                if (node.getNodeName() == null || !node.getNodeName().equals(OemSettingKeys.secondaryProductTag))
                    return null;
            } else
                return null;

            NodeList childNodeList = node.getChildNodes();

            if (childNodeList == null)
                return null;

            String brandName = null, manufacturer = null;
            Bitmap logo = null;
            // These defaults stand for absent elements: defaultTrueOption true, defaultFalseOption
            // false, and limit -1.
            boolean defaultTrueOption = true, defaultFalseOption = false;
            boolean commonOption = false;
            int signatureHash = 0, limit = -1;

            for (int i = 0; i < childNodeList.getLength(); i++) {
                node = childNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = node.getNodeName();
                    if (nodeName != null && nodeName.length() > 0) {
                        if (nodeName.equals(OemSettingKeys.brandNameTag))
                            brandName = decrypt(getNodeText(node), OemSettingKeys.brandNameTag.toCharArray());
                        else if (nodeName.equals(OemSettingKeys.logoTag)) {
                            String logoStringBase64 = getNodeText(node);
                            if (logoStringBase64 != null && logoStringBase64.length() > 0) {
                                logo = decodeBitmap(logoStringBase64);
                            }
                        } else if (nodeName.equals(OemSettingKeys.defaultTrueOptionTag))
                            defaultTrueOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.defaultTrueOptionTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.defaultFalseOptionTag))
                            defaultFalseOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.defaultFalseOptionTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.manufacturerTag)) {
                            manufacturer = decrypt(getNodeText(node), OemSettingKeys.manufacturerTag.toCharArray());
                            // The match is exact and case-sensitive, and a null from a failed
                            // decrypt never equals the build value.
                            if (!android.os.Build.MANUFACTURER.equals(manufacturer)) {
                                Logger2.logInfo("Invalid DeviceManufacturer " + android.os.Build.MANUFACTURER + "," + manufacturer);
                                return null;
                            }
                        } else if (nodeName.equals(OemSettingKeys.signatureHashTag)) {
                            // A failed decrypt gives null, so parseInt throws and the whole parse
                            // returns null.
                            signatureHash = Integer.parseInt(decrypt(getNodeText(node), OemSettingKeys.signatureHashTag.toCharArray()));
                            if (!isValidSignature(signatureHash)) {
                                Logger2.logInfo("Invalid Signature " + signatureHash);
                                return null;
                            }
                        } else if (nodeName.equals(OemSettingKeys.secondaryLimitTag))
                            limit = Integer.parseInt(decrypt(getNodeText(node), OemSettingKeys.secondaryLimitTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.commonOptionTag))
                            commonOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.commonOptionTag.toCharArray()));
                    }
                }
            }

            // Without a decrypted brand name the settings are dropped. The preset text is always
            // "" because this parser never reads that element.
            if (brandName != null && brandName.length() > 0) {
                return new OemSettings.SecondaryProductSettings(brandName, logo, defaultTrueOption, defaultFalseOption, "",
                        manufacturer, signatureHash, limit, commonOption);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return null;
    }

    /**
     * Parses the decrypted primary document the same way parseSecondarySettings parses its own. It
     * also reads preset text, extra text, the nullable option, the mode and feature flags, the
     * package list and two extra strings. Defaults for absent elements are the initial values
     * below, for example featureOption true and packageNames {"android"}. Manufacturer and
     * signature mismatches again return null at once, and a missing brand name or any exception
     * also gives null.
     */
    private static OemSettings.PrimaryProductSettings parsePrimarySettings(String primaryXml) {
        try {
            Node node = AppHelper.parseXml(primaryXml).getFirstChild();

            if (node != null) {
                // Skip a leading non-element node
                if (node.getNodeName() == null || node.getNodeType() == Node.ELEMENT_NODE) ;
                else
                    node = node.getNextSibling();

                if (node.getNodeName() == null || !node.getNodeName().equals(OemSettingKeys.primaryProductTag))
                    return null;
            } else
                return null;

            NodeList childNodeList = node.getChildNodes();

            if (childNodeList == null)
                return null;

            String brandName = null, presetText = "", manufacturer = null, extraValue = null
                    , additionalValue = null, extraText = "";
            Bitmap logo = null;
            // This starts as false, not null, so primary settings produced here always carry a
            // definite value.
            Boolean nullableOption = false;
            boolean defaultTrueOption = true, defaultFalseOption = false, featureOption = true
                    , modeOption = false;
            boolean commonOption = false;
            int limit = -1, signatureHash = 0;
            String[] packageNames = new String[]{"android"};

            for (int i = 0; i < childNodeList.getLength(); i++) {
                node = childNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = node.getNodeName();
                    if (nodeName != null && nodeName.length() > 0) {
                        if (nodeName.equals(OemSettingKeys.brandNameTag))
                            brandName = decrypt(getNodeText(node), OemSettingKeys.brandNameTag.toCharArray());
                        else if (nodeName.equals(OemSettingKeys.logoTag)) {
                            String logoStringBase64 = getNodeText(node);
                            if (logoStringBase64 != null && logoStringBase64.length() > 0) {
                                logo = decodeBitmap(logoStringBase64);
                            }
                        } else if (nodeName.equals(OemSettingKeys.defaultTrueOptionTag))
                            defaultTrueOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.defaultTrueOptionTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.defaultFalseOptionTag))
                            defaultFalseOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.defaultFalseOptionTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.presetTextTag))
                            presetText = decrypt(getNodeText(node), OemSettingKeys.presetTextTag.toCharArray());
                        else if (nodeName.equals(OemSettingKeys.nullableOptionTag)) {
                            String optionText = decrypt(getNodeText(node), OemSettingKeys.nullableOptionTag.toCharArray());
                            // A blank or null decrypted value leaves the default of false in
                            // place.
                            if (!AppHelper.isBlankString(optionText)) {
                                nullableOption = Boolean.parseBoolean(optionText);
                            }
                        } else if (nodeName.equals(OemSettingKeys.extraTextTag))
                            extraText = decrypt(getNodeText(node), OemSettingKeys.extraTextTag.toCharArray());
                        else if (nodeName.equals(OemSettingKeys.manufacturerTag)) {
                            manufacturer = decrypt(getNodeText(node), OemSettingKeys.manufacturerTag.toCharArray());
                            if (!android.os.Build.MANUFACTURER.equals(manufacturer)) {
                                Logger2.logInfo("Invalid DeviceManufacturer " + android.os.Build.MANUFACTURER + "," + manufacturer);
                                return null;
                            }
                        } else if (nodeName.equals(OemSettingKeys.signatureHashTag)) {
                            signatureHash = Integer.parseInt(decrypt(getNodeText(node), OemSettingKeys.signatureHashTag.toCharArray()));
                            if (!isValidSignature(signatureHash)) {
                                Logger2.logInfo("Invalid Signature " + signatureHash);
                                return null;
                            }
                        } else if (nodeName.equals(OemSettingKeys.modeOptionTag))
                            modeOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.modeOptionTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.primaryLimitTag))
                            limit = Integer.parseInt(decrypt(getNodeText(node), OemSettingKeys.primaryLimitTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.packageNamesTag))
                            packageNames = decrypt(getNodeText(node), OemSettingKeys.packageNamesTag.toCharArray()).split(",");
                        else if (nodeName.equals(OemSettingKeys.featureOptionTag))
                            featureOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.featureOptionTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.commonOptionTag))
                            commonOption = Boolean.parseBoolean(decrypt(getNodeText(node), OemSettingKeys.commonOptionTag.toCharArray()));
                        else if (nodeName.equals(OemSettingKeys.extraValueTag))
                            extraValue = decrypt(getNodeText(node), OemSettingKeys.extraValueTag.toCharArray());
                        else if (nodeName.equals(OemSettingKeys.additionalValueTag))
                            additionalValue = decrypt(getNodeText(node), OemSettingKeys.additionalValueTag.toCharArray());
                    }
                }
            }

            if (brandName != null && brandName.length() > 0) {
                return new OemSettings.PrimaryProductSettings(brandName, logo, defaultTrueOption, defaultFalseOption,
                        presetText, manufacturer, signatureHash, limit, packageNames, featureOption
                        , modeOption, commonOption, extraValue, additionalValue, nullableOption, extraText);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return null;
    }

    private static String getNodeText(Node node) {

        // For both text and element nodes the result is node.getTextContent(). For an element this
        // joins the text of all its descendants, surrounding whitespace included, and that text
        // goes straight to Base64 decoding.
        if (node.getNodeType() == Node.TEXT_NODE) {
            return node.getTextContent();
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
            NodeList childNodes = node.getChildNodes();
            if (childNodes != null) {
                for (int i = 0; i < childNodes.getLength(); i++) {
                    if (node.getNodeType() == Node.TEXT_NODE) {
                        return node.getTextContent();
                    }
                }
            }
        }
        return node.getTextContent();
    }

    /**
     * Returns null for an empty string or on a decode error. BitmapFactory also returns null for
     * bytes it does not recognise as an image.
     */
    private static Bitmap decodeBitmap(String encodedImage) {
        try {
            if (encodedImage != null && encodedImage.length() > 0) {
                byte[] decodedByte = Base64.decode(encodedImage, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return null;
    }

    /**
     * Prefers the primary settings' brand name over the secondary's and returns "" when no
     * settings or no brand name exist. The repeated getSettings calls read the cache once a load
     * has succeeded.
     */
    public static String getBrandName() {
        String brandName = "";
        try {
            if (getSettings() != null) {
                OemSettings.BaseSettings settings = null;
                if (getSettings().primarySettings != null)
                    settings = getSettings().primarySettings;
                else if (getSettings().secondarySettings != null)
                    settings = getSettings().secondarySettings;

                if (settings != null && !AppHelper.isEmptyString(settings.brandName))
                    brandName = settings.brandName;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return brandName;
    }

    // Compares the given hash with the signatures of the platform package
    private static boolean isValidSignature(int oemHash) {
        try {
            // A null app context skips the lookup and returns false.
            if (ImportExportSettings.settingsStore.getAppContext() != null) {
                PackageInfo packageInfo = ImportExportSettings.settingsStore.getAppContext().getPackageManager()
                        .getPackageInfo("android", PackageManager.GET_SIGNATURES);
                // A match with any one of the platform package's signatures is enough.
                for (Signature signature : packageInfo.signatures) {
                    if (signature.hashCode() == oemHash) return true;
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return false;
    }

    /**
     * Parses the outer document. The root must carry the root tag and a numeric root number
     * attribute. Each entry element with an owner attribute and non-empty text is a candidate, and
     * its checksum attribute is parsed as a long. An entry is decrypted only when its owner equals
     * a product tag exactly and the app package name contains that tag in lower case. A later
     * matching entry overwrites the settings from an earlier one.
     */
    private static OemSettings parseOemSettings(String oemXml) {
        try {
            Node node = AppHelper.parseXml(oemXml).getFirstChild();
            int rootNumber = 0;
            OemSettings.PrimaryProductSettings primarySettings = null;
            OemSettings.SecondaryProductSettings secondarySettings = null;
            if (node != null) {
                // Skip a leading non-element node
                if (node.getNodeName() == null || node.getNodeType() == Node.ELEMENT_NODE) ;
                else
                    node = node.getNextSibling();

                if (node.getNodeName() != null && node.getNodeName().equals(OemSettingKeys.rootTag)) {
                    rootNumber = Integer.parseInt(getAttributeValue(
                            node, OemSettingKeys.rootNumberAttribute));
                } else
                    return null;
            } else
                return null;

            NodeList childNodeList = node.getChildNodes();

            if (childNodeList == null)
                return null;

            for (int i = 0; i < childNodeList.getLength(); i++) {
                node = childNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(OemSettingKeys.entryTag)) {
                    String entryOwner = getAttributeValue(node, OemSettingKeys.entryOwnerAttribute);
                    if (entryOwner != null) {
                        String validSignature = getNodeText(node);
                        if (validSignature != null && validSignature.length() > 0) {
                            // A missing or non-numeric checksum attribute throws here, and the
                            // whole parse returns null.
                            long packageHash = Long.parseLong(getAttributeValue(node, OemSettingKeys.entryChecksumAttribute));
                            if (ImportExportSettings.settingsStore.getAppContext() != null) {
                                // An entry whose owner is the secondary tag fails this first test
                                // and falls to the next one. So if the package name contains both
                                // lower-case tags, both products can be parsed.
                                if (ImportExportSettings.settingsStore.getAppContext().getPackageName().contains(OemSettingKeys.primaryProductTag.toLowerCase()) && entryOwner.equals(OemSettingKeys.primaryProductTag)) {
                                    String primaryXml = decrypt(validSignature, OemSettingKeys.primaryProductTag.toCharArray());
                                    // A checksum mismatch skips the entry silently, leaving that
                                    // product's settings as they were.
                                    long packageHash2 = checksum(primaryXml);
                                    if (packageHash2 == packageHash)
                                        primarySettings = parsePrimarySettings(primaryXml);
                                } else if (ImportExportSettings.settingsStore.getAppContext().getPackageName().contains(OemSettingKeys.secondaryProductTag.toLowerCase()) && entryOwner.equals(OemSettingKeys.secondaryProductTag)) {
                                    String secondaryXml = decrypt(validSignature, OemSettingKeys.secondaryProductTag.toCharArray());
                                    long packageHash2 = checksum(secondaryXml);
                                    if (packageHash2 == packageHash)
                                        secondarySettings = parseSecondarySettings(secondaryXml);
                                }
                            }
                        }
                    }
                }
            }

            // At least one product must have parsed and the root number must be positive.
            // Otherwise the method returns null and nothing is cached.
            if (rootNumber > 0 && (primarySettings != null || secondarySettings != null))
                return new OemSettings(rootNumber, primarySettings, secondarySettings);
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return null;
    }

    /**
     * Returns null when both files are blank or parsing fails. vendorInfo is set only on the
     * fallback path, and its folder comes from the constant path whether or not the vendor file
     * had text.
     */
    private static OemSettings loadSettings() {
        try {
            String oemXml = readFileText(primaryOemPath);
            OemSettings.VendorInfo vendorInfo = null;
            if (AppHelper.isBlankString(oemXml)) {
                oemXml = readFileText(vendorOemPath);
                // The vendor file's folder under /system/vendor/etc, where its settings file lies too.
                vendorInfo = new OemSettings.VendorInfo(new File(vendorOemPath).getParent().substring("/system/vendor/etc".length()) + "/");
            }
            // The null test guards against the file reader returning null; blank text from both
            // files also ends here with null.
            if (oemXml != null && oemXml.length() > 0) {
                OemSettings settings = parseOemSettings(oemXml);
                // Assigned after construction because OemSettings takes no vendor info in its
                // constructor; null means the primary file was used.
                if (settings != null)
                    settings.vendorInfo = vendorInfo;
                return settings;
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return null;
    }

    /**
     * Loads a string resource and, when a brand name exists, replaces every case-insensitive
     * "trial" with it and removes every "version". Pattern.quote makes both words literal. For
     * example, "Free Trial Version" with brand "Brand" becomes "Free Brand ". The brand name is a
     * replaceAll replacement, so a "$" or "\" in it can throw. The catch then returns the text as
     * read from the resources, or "" if that read failed.
     */
    public static String getAppString(int resId, Context context) {
        String appString = "";
        try {
            appString = context.getResources().getString(resId);
            if (!AppHelper.isBlankString(OemSettingsLoader.getBrandName()))
                appString = appString.replaceAll("(?i)" + Pattern.quote("trial"), OemSettingsLoader.getBrandName()).replaceAll("(?i)" + Pattern.quote("version"), "");
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return appString;
    }
}
