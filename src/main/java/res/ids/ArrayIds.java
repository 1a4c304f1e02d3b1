package res.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class ArrayIds {
    public static final int eapMethods = R.array.eapMethods;
    public static final int hiddenSecurityTypes = R.array.hiddenSecurityTypes;
    public static final int ipModes = R.array.ipModes;
    public static final int phase2Methods = R.array.phase2Methods;
    public static final int securityTypes = R.array.securityTypes;
}
