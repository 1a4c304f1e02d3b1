package res;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name: the update screen's strings.
 */
public abstract class UpdateStrings {
    public static final int updateTitle = R.string.updateTitle;
    public static final int updateMessagePrefix = R.string.updateMessagePrefix;
    public static final int updateMessageSuffix = R.string.updateMessageSuffix;
    public static final int updateButtonLabel = R.string.updateButtonLabel;
    public static final int surelockUpdateUrl = R.string.surelockUpdateUrl;
    public static final int surefoxUpdateUrl = R.string.surefoxUpdateUrl;
    public static final int surevideoUpdateUrl = R.string.surevideoUpdateUrl;
    public static final int nixUpdateUrl = R.string.nixUpdateUrl;
}
