// Build step run by Maven in generate-sources (java tools/PrepareAndroid.java <project dir> <framework-res.apk>).
// Maven puts no AAR on a class path, so this unpacks each AAR that target/aars.txt lists: its
// classes.jar and libs/*.jar go into target/classes (those only in target/test-aars.txt, which
// Robolectric needs, into target/test-classes), its res/ into target/aar/<name>/res (rewritten
// where aapt v1 cannot read what aapt2 wrote). One aapt call then links the app's res and the
// libraries' res into target/resources.ap_ and writes R for the app and for each library, and
// Robolectric's test_config.properties points at the manifest and that apk.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String framework = args[1];
        List<Path> aars = readList("aars.txt");
        List<Path> testAars = readList("test-aars.txt");
        testAars.removeAll(aars);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        List<Path> inputs = new ArrayList<>(aars);
        inputs.add(manifest);
        inputs.add(target.resolve("aars.txt"));
        inputs.add(target.resolve("test-aars.txt"));
        for (String dir : new String[] {"src/main/res", "src/main/assets"}) {
            if (Files.isDirectory(base.resolve(dir))) {
                try (Stream<Path> s = Files.walk(base.resolve(dir))) { s.forEach(inputs::add); }
            }
        }
        if (Files.exists(apk) && Files.isDirectory(target.resolve("classes/androidx"))) {
            long built = Files.getLastModifiedTime(apk).toMillis();
            boolean fresh = true;
            for (Path p : inputs) fresh &= Files.getLastModifiedTime(p).toMillis() < built;
            if (fresh) return;
        }

        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        for (Path aar : testAars) {
            Path dir = target.resolve("aar").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            deleteTree(dir);
            unzip(Files.newInputStream(aar), dir, n -> n.equals("classes.jar"));
            unzip(Files.newInputStream(dir.resolve("classes.jar")), target.resolve("test-classes"), n -> !n.startsWith("META-INF/"));
        }
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res").toString());
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            deleteTree(dir);
            unzip(Files.newInputStream(aar), dir, null);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // Service registrations stay, as an APK keeps them (logback-android's SLF4J provider).
            for (Path jar : jars) unzip(Files.newInputStream(jar), classes, n -> !n.startsWith("META-INF/") || n.startsWith("META-INF/services/"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                rewriteForAapt1(res);
                resDirs.add(res.toString());
            }
            Path rtxt = dir.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-J", gen.toString(), "-F", apk.toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        for (String r : resDirs) {
            if (Files.isDirectory(Paths.get(r))) { cmd.add("-S"); cmd.add(r); }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.zallaren.surevideo\n");
    }

    static List<Path> readList(String name) throws IOException {
        List<Path> list = new ArrayList<>();
        for (String s : Files.readString(target.resolve(name)).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) list.add(Paths.get(s));
        }
        return list;
    }

    /** Rewrites, without changing meaning, what aapt2 accepts in a library's res and aapt v1 does not. */
    static void rewriteForAapt1(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        Set<String> ids = new TreeSet<>();
        Set<String> declared = new HashSet<>();
        Map<String, String> macros = new HashMap<>();
        for (Path dir : dirs) {
            Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(dir.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) > 29) { deleteTree(dir); continue; }
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path f : list(dir)) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path dir : list(res)) {
            boolean values = dir.getFileName().toString().startsWith("values");
            for (Path f : list(dir)) {
                if (!f.toString().endsWith(".xml")) continue;
                String s = Files.readString(f), t = s;
                if (values) {
                    t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<attr format=\"[^\"]+\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    t = t.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]+\"", "<attr name=\"$1\"");
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    Matcher d = Pattern.compile("type=\"id\" name=\"([^\"]+)\"").matcher(t);
                    while (d.find()) declared.add(d.group(1));
                }
                for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
                Matcher r = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)").matcher(t);
                while (r.find()) ids.add(r.group(1));
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
        ids.removeAll(declared);
        if (!ids.isEmpty()) {
            Files.createDirectories(res.resolve("values"));
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.writeString(res.resolve("values/aapt1_ids.xml"), sb.append("</resources>\n").toString());
        }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.collect(Collectors.toList()); }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(InputStream in, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to.normalize())) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
