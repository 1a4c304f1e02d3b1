/*
 * Converts between key characters (0-9, A-Z) and Android key codes, loads the saved pause, play,
 * restart, seek-to and seek-time settings from comma-separated preference strings, and joins
 * setting lists back into that form. Each loader clears and refills two static lists that stay in
 * step: a character list on MainActivity and the matching settings list on
 * MainActivity.playerSettings. isPauseKey and its siblings reload their list on every call, decode
 * the pressed key code to a character and look that character up. buildSeekTimeLabels and then
 * buildKeyEntries turn the loaded lists into labelled rows in KeyCodeAdapter.cachedItems.
 */
package app.license;

import android.view.KeyEvent;

import com.zallaren.surevideo.KeyCodeAdapter;
import com.zallaren.surevideo.KeyCodeItem;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.PauseKeySettings;
import com.zallaren.surevideo.importexport.PlayKeySettings;
import com.zallaren.surevideo.importexport.RestartKeySettings;
import com.zallaren.surevideo.importexport.SeekTimeSettings;
import com.zallaren.surevideo.importexport.SeekToKeySettings;

import app.settings.Logger2;

import java.util.List;

import app.media.SureVideoSettings;

/**
 * Declared abstract with only static members, so callers use it without an instance.
 */
public abstract class KeyCodeSettings {

    //region Methods & Functions

    //region Encode key char

    /**
     * Converts a string character to two-digit code.
     *
     * @param p_strTemp String value
     * @return Two-digit key code
     */
    public static String encodeKeyChar(String p_strTemp) {
        // Stays 0 only until a case assigns it; every input that matches no case returns null
        // before this value is read.
        int p_intCode = 0;
        // Matching is exact and case-sensitive on the whole string, so "a", "AB" or " A" fall to
        // the default, and a null argument makes the string switch throw NullPointerException.
        // Example: "A" selects KeyEvent.KEYCODE_A, which Android defines as 29, so the method
        // returns "29".
        switch (p_strTemp) {
            case "0":
                p_intCode = KeyEvent.KEYCODE_0;
                break;
            case "1":
                p_intCode = KeyEvent.KEYCODE_1;
                break;
            case "2":
                p_intCode = KeyEvent.KEYCODE_2;
                break;
            case "3":
                p_intCode = KeyEvent.KEYCODE_3;
                break;
            case "4":
                p_intCode = KeyEvent.KEYCODE_4;
                break;
            case "5":
                p_intCode = KeyEvent.KEYCODE_5;
                break;
            case "6":
                p_intCode = KeyEvent.KEYCODE_6;
                break;
            case "7":
                p_intCode = KeyEvent.KEYCODE_7;
                break;
            case "8":
                p_intCode = KeyEvent.KEYCODE_8;
                break;
            case "9":
                p_intCode = KeyEvent.KEYCODE_9;
                break;
            case "A":
                p_intCode = KeyEvent.KEYCODE_A;
                break;
            case "B":
                p_intCode = KeyEvent.KEYCODE_B;
                break;
            case "C":
                p_intCode = KeyEvent.KEYCODE_C;
                break;
            case "D":
                p_intCode = KeyEvent.KEYCODE_D;
                break;
            case "E":
                p_intCode = KeyEvent.KEYCODE_E;
                break;
            case "F":
                p_intCode = KeyEvent.KEYCODE_F;
                break;
            case "G":
                p_intCode = KeyEvent.KEYCODE_G;
                break;
            case "H":
                p_intCode = KeyEvent.KEYCODE_H;
                break;
            case "I":
                p_intCode = KeyEvent.KEYCODE_I;
                break;
            case "J":
                p_intCode = KeyEvent.KEYCODE_J;
                break;
            case "K":
                p_intCode = KeyEvent.KEYCODE_K;
                break;
            case "L":
                p_intCode = KeyEvent.KEYCODE_L;
                break;
            case "M":
                p_intCode = KeyEvent.KEYCODE_M;
                break;
            case "N":
                p_intCode = KeyEvent.KEYCODE_N;
                break;
            case "O":
                p_intCode = KeyEvent.KEYCODE_O;
                break;
            case "P":
                p_intCode = KeyEvent.KEYCODE_P;
                break;
            case "Q":
                p_intCode = KeyEvent.KEYCODE_Q;
                break;
            case "R":
                p_intCode = KeyEvent.KEYCODE_R;
                break;
            case "S":
                p_intCode = KeyEvent.KEYCODE_S;
                break;
            case "T":
                p_intCode = KeyEvent.KEYCODE_T;
                break;
            case "U":
                p_intCode = KeyEvent.KEYCODE_U;
                break;
            case "V":
                p_intCode = KeyEvent.KEYCODE_V;
                break;
            case "W":
                p_intCode = KeyEvent.KEYCODE_W;
                break;
            case "X":
                p_intCode = KeyEvent.KEYCODE_X;
                break;
            case "Y":
                p_intCode = KeyEvent.KEYCODE_Y;
                break;
            case "Z":
                p_intCode = KeyEvent.KEYCODE_Z;
                break;
            default:
                // Null tells the caller the text is not a single digit or upper-case letter, so no
                // key code exists for it.
                return null;
        }
        // The code comes back as decimal text, the same form decodeKeyCode compares against, so
        // decodeKeyCode(encodeKeyChar("A")) gives back "A".
        return String.valueOf(p_intCode);
    }


    /**
     * Loads all key settings from preferences ( pause key, play key, restart key, seek to key, seek time ).
     */
    public static void loadKeySettings() {
        // Each loader catches and logs its own exceptions, so one bad setting does not stop the
        // ones after it; this outer catch is reached only by exceptions thrown from the logging
        // calls themselves.
        try {
            Logger2.logEntering();
            loadPauseKeys();
            loadPlayKeys();
            loadRestartKeys();
            // Seek-to keys and seek times load separately here, but buildKeyEntries later pairs
            // each seek-to key with the label built from the seek time at the same position.
            loadSeekToKeys();
            loadSeekTimeKeys();
        } catch (Exception e) {
            Logger2.logError(e);
        }
        // Placed after the try so the exit is logged even when something inside failed.
        Logger2.logExiting();
    }

    /**
     * Loads pause keys from preferences.
     */
    public static void loadPauseKeys() {
        // Both lists are cleared first, so a repeated call replaces the entries instead of
        // appending to them, and an empty preference leaves both lists empty. If anything throws
        // partway, the catch logs it and the lists keep only the entries added before the failure.
        try {
            // Pause key settigns
            MainActivity.pauseKeys.clear();
            MainActivity.playerSettings.getPauseKeycodes().clear();
            // The empty case is skipped because "".split(",") yields one empty entry, which would
            // otherwise be stored as a key.
            if (!SureVideoSettings.getInstance().getPauseKeycode().isEmpty()) {
                // Example: a stored value "A,5" splits into "A" and "5"; String.split drops
                // trailing empty pieces, so "A,5," gives the same two, while "A,,5" keeps an empty
                // middle entry.
                String[] p_strKeyCodes = SureVideoSettings.getInstance().getPauseKeycode().split(",");
                for (int i = 0; i < p_strKeyCodes.length; i++) {
                    // Each character goes into pauseKeys and, at the same index, into a
                    // PauseKeySettings in the player settings, so position i refers to the same
                    // key in both lists.
                    MainActivity.pauseKeys.add(p_strKeyCodes[i]);
                    MainActivity.playerSettings.getPauseKeycodes().add(new PauseKeySettings(p_strKeyCodes[i]));
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Loads play keys from preferences.
     */
    public static void loadPlayKeys() {
        // Same clear-then-refill pattern as loadPauseKeys, reading getPlayKeyCode into playKeys
        // and the PlayKeySettings list.
        try {
            // Play key settigns
            MainActivity.playKeys.clear();
            MainActivity.playerSettings.getPlayKeycodes().clear();
            // An empty play setting leaves both lists empty, so isPlayKey then returns false for
            // every key.
            if (!SureVideoSettings.getInstance().getPlayKeyCode().isEmpty()) {
                String[] p_strKeyCodes = SureVideoSettings.getInstance().getPlayKeyCode().split(",");
                for (int i = 0; i < p_strKeyCodes.length; i++) {
                    // The character text is kept as stored, with no check that it is a single
                    // digit or letter; an entry such as "a" loads but can never match a decoded
                    // key.
                    MainActivity.playKeys.add(p_strKeyCodes[i]);
                    MainActivity.playerSettings.getPlayKeycodes().add(new PlayKeySettings(p_strKeyCodes[i]));
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Loads restart keys from preferences.
     */
    public static void loadRestartKeys() {
        // Same pattern again, but the source is the preference read through getResetKeyCode,
        // filling restartKeys and the RestartKeySettings list.
        try {
            // Restart key settigns
            MainActivity.restartKeys.clear();
            MainActivity.playerSettings.getRestartKeycodes().clear();
            if (!SureVideoSettings.getInstance().getResetKeyCode().isEmpty()) {
                String[] p_strKeyCodes = SureVideoSettings.getInstance().getResetKeyCode().split(",");
                for (int i = 0; i < p_strKeyCodes.length; i++) {
                    // Duplicates in the stored string are kept as separate entries; lookups still
                    // succeed, and buildKeyEntries shows one row per entry.
                    MainActivity.restartKeys.add(p_strKeyCodes[i]);
                    MainActivity.playerSettings.getRestartKeycodes().add(new RestartKeySettings(p_strKeyCodes[i]));
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Loads seek time from Preferences.
     */
    public static void loadSeekTimeKeys() {
        // Seek times stay as text here; buildSeekTimeLabels later parses each with
        // Integer.parseInt, so a non-numeric entry loads without error but stops label building at
        // that point.
        try {
            // Seek time settigns
            MainActivity.seekTimes.clear();
            MainActivity.playerSettings.getSeekTimeSettings().clear();
            if (!SureVideoSettings.getInstance().getSeekInterval().isEmpty()) {
                String[] p_strKeyInterval = SureVideoSettings.getInstance().getSeekInterval().split(",");
                for (int i = 0; i < p_strKeyInterval.length; i++) {
                    // Position matters: the seek time at index i supplies the label for the
                    // seek-to key at index i.
                    MainActivity.seekTimes.add(p_strKeyInterval[i]);
                    MainActivity.playerSettings.getSeekTimeSettings().add(new SeekTimeSettings(p_strKeyInterval[i]));
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Loads seek to key settings from Preferences.
     */
    public static void loadSeekToKeys() {
        // Fills seekToKeys and the SeekToKeySettings list from getSeekKeyCode with the same
        // clear-then-refill steps as the other loaders.
        try {
            // Seek to key settigns
            MainActivity.seekToKeys.clear();
            MainActivity.playerSettings.getSeekToKeycodes().clear();
            if (!SureVideoSettings.getInstance().getSeekKeyCode().isEmpty()) {
                String[] p_strSeekKeycodes = SureVideoSettings.getInstance().getSeekKeyCode().split(",");
                for (int i = 0; i < p_strSeekKeycodes.length; i++) {
                    // The number of seek-to keys is not checked against the number of seek times;
                    // buildKeyEntries needs at least one label per seek-to key.
                    MainActivity.seekToKeys.add(p_strSeekKeycodes[i]);
                    MainActivity.playerSettings.getSeekToKeycodes().add(new SeekToKeySettings(p_strSeekKeycodes[i]));
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
    //#endregion

    /**
     * Maps a position (1-9 digits, 10-35 letters) to its key code; anything else gives the key code of 0.
     */
    public static int toKeyCode(int p_intCode) {
        // Example: 1 returns KEYCODE_1, 10 returns KEYCODE_A and 12 returns KEYCODE_C; 0, negative
        // numbers and anything above 35 all reach the shared last branch.
        switch (p_intCode) {
            case 1:
                return KeyEvent.KEYCODE_1;
            case 2:
                return KeyEvent.KEYCODE_2;
            case 3:
                return KeyEvent.KEYCODE_3;
            case 4:
                return KeyEvent.KEYCODE_4;
            case 5:
                return KeyEvent.KEYCODE_5;
            case 6:
                return KeyEvent.KEYCODE_6;
            case 7:
                return KeyEvent.KEYCODE_7;
            case 8:
                return KeyEvent.KEYCODE_8;
            case 9:
                return KeyEvent.KEYCODE_9;
            case 10:
                return KeyEvent.KEYCODE_A;
            case 11:
                return KeyEvent.KEYCODE_B;
            case 12:
                return KeyEvent.KEYCODE_C;
            case 13:
                return KeyEvent.KEYCODE_D;
            case 14:
                return KeyEvent.KEYCODE_E;
            case 15:
                return KeyEvent.KEYCODE_F;
            case 16:
                return KeyEvent.KEYCODE_G;
            case 17:
                return KeyEvent.KEYCODE_H;
            case 18:
                return KeyEvent.KEYCODE_I;
            case 19:
                return KeyEvent.KEYCODE_J;
            case 20:
                return KeyEvent.KEYCODE_K;
            case 21:
                return KeyEvent.KEYCODE_L;
            case 22:
                return KeyEvent.KEYCODE_M;
            case 23:
                return KeyEvent.KEYCODE_N;
            case 24:
                return KeyEvent.KEYCODE_O;
            case 25:
                return KeyEvent.KEYCODE_P;
            case 26:
                return KeyEvent.KEYCODE_Q;
            case 27:
                return KeyEvent.KEYCODE_R;
            case 28:
                return KeyEvent.KEYCODE_S;
            case 29:
                return KeyEvent.KEYCODE_T;
            case 30:
                return KeyEvent.KEYCODE_U;
            case 31:
                return KeyEvent.KEYCODE_V;
            case 32:
                return KeyEvent.KEYCODE_W;
            case 33:
                return KeyEvent.KEYCODE_X;
            case 34:
                return KeyEvent.KEYCODE_Y;
            case 35:
                return KeyEvent.KEYCODE_Z;
            case 0:
            default:
                return KeyEvent.KEYCODE_0;
        }
    }

    /**
     * Converts two-digit code into keyboard string characters.
     *
     * @param p_strTemp String value
     * @return keyboard string characters
     */
    public static String decodeKeyCode(String p_strTemp) {
        // Stays null unless one branch below matches, so codes outside the digit and letter keys
        // decode to null.
        String p_strKeyCode = null;
        // Each branch compares against the decimal text of a key code, so the input must be
        // exactly that text: "29" decodes to "A", but "029" or " 29" give null, and a null
        // argument throws NullPointerException at this first equals call.
        if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_0))) // #define KEYCODE_0                      0x00000007
            p_strKeyCode = "0";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_1))) // #define KEYCODE_1                      0x00000008
            p_strKeyCode = "1";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_2))) // #define KEYCODE_2                      0x00000009
            p_strKeyCode = "2";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_3))) // #define KEYCODE_3                      0x0000000a
            p_strKeyCode = "3";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_4))) // #define KEYCODE_4                      0x0000000b
            p_strKeyCode = "4";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_5))) // #define KEYCODE_5                      0x0000000c
            p_strKeyCode = "5";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_6))) // #define KEYCODE_6                      0x0000000d
            p_strKeyCode = "6";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_7))) // #define KEYCODE_7                      0x0000000e
            p_strKeyCode = "7";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_8))) // #define KEYCODE_8                      0x0000000f
            p_strKeyCode = "8";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_9))) // #define KEYCODE_9                      0x00000010
            p_strKeyCode = "9";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_A))) // #define KEYCODE_A                      0x0000001d
            p_strKeyCode = "A";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_B))) // #define KEYCODE_B                      0x0000001e
            p_strKeyCode = "B";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_C))) // #define KEYCODE_C                      0x0000001f
            p_strKeyCode = "C";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_D))) // #define KEYCODE_D                      0x00000020
            p_strKeyCode = "D";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_E))) // #define KEYCODE_E                      0x00000021
            p_strKeyCode = "E";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_F))) // #define KEYCODE_F                      0x00000022
            p_strKeyCode = "F";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_G))) // #define KEYCODE_G                      0x00000023
            p_strKeyCode = "G";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_H))) // #define KEYCODE_H                      0x00000024
            p_strKeyCode = "H";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_I))) // #define KEYCODE_I                      0x00000025
            p_strKeyCode = "I";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_J))) // #define KEYCODE_J                      0x00000026
            p_strKeyCode = "J";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_K))) // #define KEYCODE_K                      0x00000027
            p_strKeyCode = "K";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_L))) // #define KEYCODE_L                      0x00000028
            p_strKeyCode = "L";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_M))) // #define KEYCODE_M                      0x00000029
            p_strKeyCode = "M";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_N))) // #define KEYCODE_N                      0x0000002a
            p_strKeyCode = "N";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_O))) // #define KEYCODE_O                      0x0000002b
            p_strKeyCode = "O";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_P))) // #define KEYCODE_P                      0x0000002c
            p_strKeyCode = "P";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_Q))) // #define KEYCODE_Q                      0x0000002d
            p_strKeyCode = "Q";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_R))) // #define KEYCODE_R                      0x0000002e
            p_strKeyCode = "R";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_S))) // #define KEYCODE_S                      0x0000002f
            p_strKeyCode = "S";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_T))) // #define KEYCODE_T                      0x00000030
            p_strKeyCode = "T";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_U))) // #define KEYCODE_U                      0x00000031
            p_strKeyCode = "U";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_V))) // #define KEYCODE_V                      0x00000032
            p_strKeyCode = "V";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_W))) // #define KEYCODE_W                      0x00000033
            p_strKeyCode = "W";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_X))) // #define KEYCODE_X                      0x00000034
            p_strKeyCode = "X";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_Y))) // #define KEYCODE_Y                      0x00000035
            p_strKeyCode = "Y";
        else if (p_strTemp.equals(String.valueOf(KeyEvent.KEYCODE_Z))) // #define KEYCODE_Z                      0x00000036
            p_strKeyCode = "Z";

        // Letters come back upper case, the same form encodeKeyChar accepts, so the result can be
        // looked up directly in the key lists.
        return p_strKeyCode;
    }

    /**
     * Check whether the key is pause key or not.
     *
     * @param key Key  code
     * @return {@link boolean} whether the key is pause key or not.
     */
    public static boolean isPauseKey(int key) {
        {
            // Reloads from preferences on every call, so a changed setting takes effect on the
            // next key press; it also clears and rebuilds the pause list in playerSettings each
            // time.
            loadPauseKeys();
            // A key outside 0-9 and A-Z decodes to null, which cannot match entries just split
            // from the preference, so such keys return false.
            String strPauseKey = decodeKeyCode(String.valueOf(key));
            // Example: with the pause setting "A,5", key code 29 decodes to "A" and returns true,
            // while key code 30 decodes to "B" and returns false.
            if (MainActivity.pauseKeys.contains(strPauseKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the key is play key or not.
     *
     * @param key Key  code
     * @return {@link boolean} whether the key is play key or not.
     */
    public static boolean isPlayKey(int key) {
        {
            // Same reload, decode and lookup as isPauseKey, against playKeys.
            loadPlayKeys();
            String strPlayKey = decodeKeyCode(String.valueOf(key));
            if (MainActivity.playKeys.contains(strPlayKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the key is restart key or not.
     *
     * @param key Key  code
     * @return {@link boolean} whether the key is restart key or not.
     */
    public static boolean isRestartKey(int key) {
        {
            // Same reload, decode and lookup as isPauseKey, against restartKeys.
            loadRestartKeys();
            String strRestartKey = decodeKeyCode(String.valueOf(key));
            if (MainActivity.restartKeys.contains(strRestartKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the key is seekTo key or not.
     *
     * @param key Key  code
     * @return {@link boolean} whether the key is seekTo key or not.
     */
    public static boolean isSeekToKey(int key) {
        {
            loadSeekToKeys();
            // Seek times are reloaded as well, so MainActivity.seekTimes matches the current
            // preferences whenever this check runs, though the result depends only on seekToKeys.
            loadSeekTimeKeys();
            String strSeekToKey = decodeKeyCode(String.valueOf(key));
            if (MainActivity.seekToKeys.contains(strSeekToKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the key code items shown in the key settings list.
     */
    public static void buildKeyEntries() {
        // Reads the lists filled by the loaders without reloading them, so the loaders and
        // buildSeekTimeLabels must run first for the rows to be current.
        try {
            Logger2.logEntering();

            // Cleared first so the rows are rebuilt from scratch; rows are then appended in a
            // fixed order: all pause keys, then play, restart and seek-to keys, each group in
            // stored order.
            KeyCodeAdapter.cachedItems.clear();
            int p_intPointer;
            // Pause key
            int p_intKeyPauseEntries = MainActivity.pauseKeys.size();
            if (p_intKeyPauseEntries > 0) {
                for (p_intPointer = 0; p_intPointer <= p_intKeyPauseEntries - 1; p_intPointer++) {
                    // Pause, play and restart rows get fixed labels; only seek-to rows take a
                    // per-entry label.
                    KeyCodeItem p_objkeyCodeItem = new KeyCodeItem(MainActivity.pauseKeys.get(p_intPointer), "PAUSE");
                    KeyCodeAdapter.cachedItems.add(p_objkeyCodeItem);
                }
            }

            // Play key
            int p_intKeyPlayEntries = MainActivity.playKeys.size();
            if (p_intKeyPlayEntries > 0) {
                for (p_intPointer = 0; p_intPointer <= p_intKeyPlayEntries - 1; p_intPointer++) {
                    KeyCodeItem p_objkeyCodeItem = new KeyCodeItem(MainActivity.playKeys.get(p_intPointer), "PLAY");
                    KeyCodeAdapter.cachedItems.add(p_objkeyCodeItem);
                }
            }

            // Restart key
            int p_intKeyRestartEntries = MainActivity.restartKeys.size();
            if (p_intKeyRestartEntries > 0) {
                for (p_intPointer = 0; p_intPointer <= p_intKeyRestartEntries - 1; p_intPointer++) {
                    KeyCodeItem p_objkeyCodeItem = new KeyCodeItem(MainActivity.restartKeys.get(p_intPointer), "RESTART");
                    KeyCodeAdapter.cachedItems.add(p_objkeyCodeItem);
                }
            }

            // Seek to key
            int p_intKeySeekToEntries = MainActivity.seekToKeys.size();
            if (p_intKeySeekToEntries > 0) {
                for (p_intPointer = 0; p_intPointer <= p_intKeySeekToEntries - 1; p_intPointer++) {
                    // seekToLabels is read at the same index, so buildSeekTimeLabels must have
                    // built at least as many labels as there are seek-to keys; if not, the lookup
                    // fails, the catch logs it, and cachedItems keeps only the rows added so far.
                    // Example: seek-to keys "S" and "T" with one seek time give one seek-to row,
                    // then the second lookup fails.
                    KeyCodeItem p_objkeyCodeItem = new KeyCodeItem(MainActivity.seekToKeys.get(p_intPointer), MainActivity.seekToLabels.get(p_intPointer));
                    KeyCodeAdapter.cachedItems.add(p_objkeyCodeItem);
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    /**
     * Seek time value label.
     */
    public static void buildSeekTimeLabels() {
        try {
            Logger2.logEntering();
            // Cleared first so the labels line up one to one, by index, with seekTimes, which
            // buildKeyEntries relies on.
            MainActivity.seekToLabels.clear();
            int p_intSeekKeyEntries = MainActivity.seekTimes.size();
            if (p_intSeekKeyEntries > 0) {
                for (int p_intPointer = 0; p_intPointer <= p_intSeekKeyEntries - 1; p_intPointer++) {
                    // Integer.parseInt throws NumberFormatException on an entry such as "" or
                    // "1.5"; the catch logs it and no later labels are built. Example: the seek
                    // time "30" is passed as the number 30 to TimeFormatter.formatDuration, and
                    // its result is prefixed with "SEEK TO ".
                    String p_strLabel = "SEEK TO " + TimeFormatter.formatDuration(Integer.parseInt(MainActivity.seekTimes.get(p_intPointer)));
                    MainActivity.seekToLabels.add(p_strLabel);
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    /**
     * Joins pause key entries
     *
     * @param p_pauseKeySettings list of pause keys.
     * @return string format of pause keys.
     */
    public static final String joinPauseKeys(List<PauseKeySettings> p_pauseKeySettings) {
        // A comma goes before every item and the leading comma is cut off afterwards. Example:
        // items whose toString gives "A" and "5" build ",A,5", and substring(1) returns "A,5", the
        // same comma-separated form loadPauseKeys splits.
        StringBuilder p_strPauseKeyCodes = new StringBuilder();
        for (PauseKeySettings pauseKeySetting : p_pauseKeySettings) {
            p_strPauseKeyCodes.append(",");
            p_strPauseKeyCodes.append(pauseKeySetting.toString());
        }
        // An empty list leaves length 0 and returns ""; so does a single item whose text is empty,
        // because the builder then holds only ",".
        if (p_strPauseKeyCodes.length() > 1)
            return p_strPauseKeyCodes.substring(1);
        else
            return "";
    }

    /**
     * Joins play key entries
     *
     * @param p_playKeySettings List of play keys.
     * @return String format of play keys.
     */
    public static final String joinPlayKeys(List<PlayKeySettings> p_playKeySettings) {
        // Same leading-comma join as joinPauseKeys, applied to each PlayKeySettings' toString in
        // list order.
        StringBuilder p_strPlayKeyCodes = new StringBuilder();
        for (PlayKeySettings playKeySetting : p_playKeySettings) {
            p_strPlayKeyCodes.append(",");
            p_strPlayKeyCodes.append(playKeySetting.toString());

        }
        if (p_strPlayKeyCodes.length() > 1)
            return p_strPlayKeyCodes.substring(1);
        else
            return "";
    }

    /**
     * Joins restart keys.
     *
     * @param p_restartKeySettings List of restart keys.
     * @return String format of restart key values.
     */
    public static final String joinRestartKeys(List<RestartKeySettings> p_restartKeySettings) {
        // Same join for restart keys; list order is kept, and duplicates stay duplicated in the
        // output.
        StringBuilder p_strRestartKeyCodes = new StringBuilder();
        for (RestartKeySettings restartKeySetting : p_restartKeySettings) {
            p_strRestartKeyCodes.append(",");
            p_strRestartKeyCodes.append(restartKeySetting.toString());
        }
        if (p_strRestartKeyCodes.length() > 1)
            return p_strRestartKeyCodes.substring(1);
        else
            return "";
    }

    /**
     * Joins seek time keys.
     *
     * @param p_seekTimeSettings List of Seek time values.
     * @return Entered seek time values.
     */
    public static final String joinSeekTimeKeys(List<SeekTimeSettings> p_seekTimeSettings) {
        // Seek times are joined as their text, with no check that each is a number, so a bad value
        // passes through to the string that is later split and parsed.
        StringBuilder p_strSeekTimes = new StringBuilder();
        for (SeekTimeSettings seekTimeSetting : p_seekTimeSettings) {
            p_strSeekTimes.append(",");
            p_strSeekTimes.append(seekTimeSetting.toString());
        }
        if (p_strSeekTimes.length() > 1)
            return p_strSeekTimes.substring(1);
        else
            return "";
    }

    /**
     * Joins seekTo keys.
     *
     * @param p_seekToKeySettings List of seekTo keys.
     * @return String format of seekTo keys.
     */
    public static final String joinSeekToKeys(List<SeekToKeySettings> p_seekToKeySettings) {
        // Same join for seek-to keys; an item whose text contains a comma would split into two
        // entries when the string is loaded again.
        StringBuilder p_strSeekToKeyCode = new StringBuilder();
        for (SeekToKeySettings seekToKeySetting : p_seekToKeySettings) {
            p_strSeekToKeyCode.append(",");
            p_strSeekToKeyCode.append(seekToKeySetting.toString());
        }
        if (p_strSeekToKeyCode.length() > 1)
            return p_strSeekToKeyCode.substring(1);
        else
            return "";
    }

    //endregion
}
