/*
 * Holds the parsed OEM settings: a root number, at most one settings object per product kind, and
 * optional vendor info that the loader sets after construction. PrimaryProductSettings and
 * SecondaryProductSettings both extend BaseSettings, which keeps the branding and option fields
 * they share. The secondary kind passes null and an empty string for the two shared fields its
 * parser never reads. Defaults for absent XML elements come from the loader's local variables, not
 * from these constructors.
 */
package app.oem;

import android.graphics.Bitmap;

public class OemSettings {
    /**
     * When built by the loader this is always positive, because a root number of zero or less
     * yields null instead.
     */
    public final int rootNumber;
    /**
     * When built by the loader, at least one of these two is non-null, and either one may be null.
     */
    public final PrimaryProductSettings primarySettings;
    public final SecondaryProductSettings secondarySettings;

    /** Set when the settings came from the vendor OEM file; null for the primary one. */
    public VendorInfo vendorInfo;

    public static class VendorInfo {
        /** The vendor file's folder below /system/vendor/etc, with a trailing "/". */
        public final String path;

        public VendorInfo(String path) {
            this.path = path;
        }
    }

    public OemSettings(int rootNumber, PrimaryProductSettings primarySettings, SecondaryProductSettings secondarySettings) {
        this.rootNumber = rootNumber;
        this.primarySettings = primarySettings;
        this.secondarySettings = secondarySettings;
    }

    public static class PrimaryProductSettings extends BaseSettings {
        /**
         * Set to -1 when the document has no limit element.
         */
        public final int limit;
        /**
         * Defaults to a one-element array holding "android". Otherwise it is the raw comma split
         * with no trimming, so "a, b" gives "a" and " b".
         */
        public final String[] packageNames;
        public final boolean featureOption;
        public final boolean modeOption;
        public final String extraValue;
        public final String additionalValue;

        public PrimaryProductSettings(String brandName, Bitmap logo, boolean defaultTrueOption, boolean defaultFalseOption,
                                String presetText, String manufacturer, int signatureHash, int limit,
                                String[] packageNames, boolean featureOption, boolean modeOption,
                                boolean commonOption,String extraValue, String additionalValue,
                                Boolean nullableOption,String extraText) {
            super(brandName, logo, defaultTrueOption, defaultFalseOption, presetText, manufacturer,
                    signatureHash, commonOption, nullableOption, extraText);
            this.limit = limit;
            this.packageNames = packageNames;
            this.featureOption = featureOption;
            this.modeOption = modeOption;
            this.extraValue = extraValue;
            this.additionalValue = additionalValue;
        }
    }

    public static class SecondaryProductSettings extends BaseSettings {
        public final int limit;

        public SecondaryProductSettings(String brandName, Bitmap logo, boolean defaultTrueOption, boolean defaultFalseOption,
                               String presetText, String manufacturer, int signatureHash, int limit,
                               boolean commonOption) {
            // The secondary kind has no extra-text or nullable-option data, so it passes null and
            // "" to the shared fields.
            super(brandName, logo, defaultTrueOption, defaultFalseOption, presetText, manufacturer,
                    signatureHash, commonOption, null, "");
            this.limit = limit;
        }
    }

    @SuppressWarnings("unused")
    public abstract static class BaseSettings {
        public final String brandName;
        public final Bitmap logo;
        public final boolean defaultTrueOption;
        public final boolean defaultFalseOption;
        public final String presetText;
        public final String manufacturer;
        public final int signatureHash;
        public final boolean commonOption;
        /**
         * Unlike the fields above, these two are not final, so holders may change them after
         * construction.
         */
        public String extraText;
        /**
         * A boxed Boolean, so it can be null. Secondary settings always start with null, and
         * primary settings parsed by the loader always start with true or false.
         */
        public Boolean nullableOption;


        public BaseSettings(String brandName, Bitmap logo, boolean defaultTrueOption, boolean defaultFalseOption,
                            String presetText, String manufacturer, int signatureHash, boolean commonOption,
                            Boolean nullableOption,String extraText) {
            this.brandName = brandName;
            this.logo = logo;
            this.defaultTrueOption = defaultTrueOption;
            this.defaultFalseOption = defaultFalseOption;
            this.presetText = presetText;
            this.manufacturer = manufacturer;
            this.signatureHash = signatureHash;
            this.commonOption = commonOption;
            this.extraText = extraText;
            this.nullableOption = nullableOption;
        }
    }
}
