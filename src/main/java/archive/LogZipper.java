package archive;

import app.settings.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the log files and the settings XML into one zip for the diagnostics upload. Log files
 * that do not exist are left out; the settings go in as "<package>.xml".
 */
public class LogZipper {

    private final String[] files;
    private final String settingsXml;
    private final String zipPath;
    private final String packageName;

    public LogZipper(String[] files, String settingsXml, String zipPath, String packageName) {
        this.files = files;
        this.settingsXml = settingsXml;
        this.zipPath = zipPath;
        this.packageName = packageName;
    }

    /**
     * Returns false when the zip could not be written.
     */
    public boolean zip() {
        File zipFile = new File(zipPath);
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (String path : files) {
                File file = path == null ? null : new File(path);
                if (file == null || !file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
            if (settingsXml != null) {
                out.putNextEntry(new ZipEntry(packageName + ".xml"));
                out.write(settingsXml.getBytes("UTF-8"));
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            Logger2.logError(e);
            return false;
        }
    }
}
