/*
 * Holds the fixed element and attribute names, plus one marker value, that OemSettingsLoader
 * matches when it reads the OEM settings XML. Each constant is built when the class loads, from a
 * byte array decoded with the platform default charset, so none of the names appears as a string
 * literal. The root, entry, owner and checksum names pick out the outer document and its
 * per-product entries. The other tags name the fields inside each decrypted product document, and
 * each tag name is also the passphrase used to decrypt its own value.
 */
package app.oem;

public abstract class OemSettingKeys {
    public final static String markerValue = new String(new byte[]{49});
    /**
     * The loader reads this root attribute with Integer.parseInt; a missing attribute throws, and
     * a value of zero or less makes the whole load return null.
     */
    public final static String rootNumberAttribute = new String(new byte[]{86, 101, 114, 115, 105, 111, 110});
    public final static String rootTag = new String(new byte[]{79, 69, 77, 83, 101, 116, 116, 105, 110, 103, 115});
    public final static String entryTag = new String(new byte[]{67, 111, 110, 102, 105, 103});
    /**
     * The value of this entry attribute must equal a product tag exactly for the entry to be
     * decrypted.
     */
    public final static String entryOwnerAttribute = new String(new byte[]{80, 114, 111, 100, 117, 99, 116});
    /**
     * This entry attribute holds a decimal long that must equal the Adler-32 of the entry's
     * decrypted text.
     */
    public final static String entryChecksumAttribute = new String(new byte[]{67, 104, 101, 99, 107, 115, 117, 109});
    public final static String brandNameTag = new String(new byte[]{76, 105, 99, 78, 97, 109, 101});
    public final static String logoTag = new String(new byte[]{87, 97, 108, 108, 80, 97, 112, 101, 114});
    public final static String defaultTrueOptionTag = new String(new byte[]{84, 114, 105, 97, 108, 80, 111, 112, 117, 112});
    public final static String defaultFalseOptionTag = new String(new byte[]{65, 108, 108, 111, 119, 80, 97, 115, 115, 119, 111, 114, 100,
            67, 104, 97, 110, 103, 101});
    public final static String presetTextTag = new String(new byte[]{68, 101, 102, 97, 117, 108, 116, 80, 97, 115, 115, 119, 111,
            114, 100});
    public final static String manufacturerTag = new String(new byte[]{77, 97, 110, 117, 102, 97, 99, 116, 117, 114, 101, 114});
    /**
     * Has the same bytes as entryChecksumAttribute but is matched as an element name inside a
     * product document. Its decrypted text is an int compared with the platform signature hashes.
     */
    public final static String signatureHashTag = new String(new byte[]{67, 104, 101, 99, 107, 115, 117, 109});

    /**
     * Used as the root element name of the decrypted primary document, as the entry owner value,
     * in lower case as a substring the app package name must contain, and as the passphrase for
     * the entry body.
     */
    public final static String primaryProductTag = new String(new byte[]{83, 117, 114, 101, 76, 111, 99, 107});
    public final static String primaryLimitTag = new String(new byte[]{65, 112, 112, 67, 111, 117, 110, 116});
    /**
     * The decrypted text of this element is split on commas into the package name array.
     */
    public final static String packageNamesTag = new String(new byte[]{68, 101, 102, 97, 117, 108, 116, 65, 112, 112, 108, 105, 99,
            97, 116, 105, 111, 110, 115});
    public final static String featureOptionTag = new String(new byte[]{81, 117, 101, 115, 116, 105, 111, 110, 110, 97, 105, 114, 101});
    public final static String modeOptionTag = new String(new byte[]{77, 117, 108, 116, 105, 85, 115, 101, 114});

    /**
     * Plays the same four roles as primaryProductTag, but for the secondary document.
     */
    public final static String secondaryProductTag = new String(new byte[]{83, 117, 114, 101, 70, 111, 120});
    public final static String secondaryLimitTag = new String(new byte[]{87, 101, 98, 67, 111, 117, 110, 116});
    public final static String commonOptionTag = new String(new byte[]{75, 101, 101, 112, 67, 112, 117, 79, 110});
    public final static String extraValueTag = new String(new byte[]{71, 114, 97, 110, 116, 80, 97, 99, 107, 97, 103, 101});
    public final static String additionalValueTag = new String(new byte[]{99, 111, 110, 102, 105, 103, 117, 114, 97, 116, 105, 111, 110,
            112, 97, 116, 104});
    public final static String extraTextTag = new String(new byte[]{84, 101, 120, 116, 67, 111, 108, 111, 114});
    /**
     * Only a non-blank decrypted value for this element replaces the parser's default of false.
     */
    public final static String nullableOptionTag = new String(new byte[]{83, 104, 111, 119, 84, 111, 97, 115, 116});
}
