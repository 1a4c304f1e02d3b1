package history;

import java.util.Date;

/**
 * One row of the cloud import/export history.
 */
public class HistoryItem {

    public String cloudId;
    /** 0 for an import, 1 for an export. */
    public int type;
    public Date date;

    public HistoryItem(String cloudId, int type, Date date) {
        this.cloudId = cloudId;
        this.type = type;
        this.date = date;
    }
}
