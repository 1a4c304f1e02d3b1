package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class ArrayRes {
    public static final int allowedExtensions = R.array.allowedExtensions;
    public static final int archiveExtensions = R.array.archiveExtensions;
    public static final int audioExtensions = R.array.audioExtensions;
    public static final int countries = R.array.countries;
    public static final int deviceAdminItems = R.array.deviceAdminItems;
    public static final int deviceAdminValues = R.array.deviceAdminValues;
    public static final int documentExtensions = R.array.documentExtensions;
    public static final int imageExtensions = R.array.imageExtensions;
    public static final int pdfExtensions = R.array.pdfExtensions;
    public static final int quantum_activation_method_values = R.array.quantum_activation_method_values;
    public static final int quantum_activation_method_values_new = R.array.quantum_activation_method_values_new;
    public static final int quantum_activation_methods = R.array.quantum_activation_methods;
    public static final int quantum_activation_methods_new = R.array.quantum_activation_methods_new;
    public static final int supportedExtensions = R.array.supportedExtensions;
    public static final int textExtensions = R.array.textExtensions;
    public static final int videoExtensions = R.array.videoExtensions;
    public static final int webExtensions = R.array.webExtensions;
}
