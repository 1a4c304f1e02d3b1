package app.timer;

/**
 * One entry of the settings search: the shown title, the preference key and the class name of
 * the screen that holds it.
 */
public class PreferenceItem {

    public String title;
    public String key;
    public String className;

    public PreferenceItem(String title, String key, String className) {
        this.title = title;
        this.key = key;
        this.className = className;
    }
}
