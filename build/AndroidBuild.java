// Build step run by Maven in generate-sources: puts the AARs' classes on the class path, fixes the
// parts of their resources that Debian's aapt v1 cannot read, runs aapt to make R and resources.ap_,
// and tells Robolectric where the manifest and resources are.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = base.resolve("target");
        String frameworkRes = args[1];
        List<String> runtime = readList(target.resolve("aars-runtime.txt"));
        List<String> test = readList(target.resolve("aars-test.txt"));
        test.removeAll(runtime);

        List<Path> resDirs = new ArrayList<>();
        Set<String> rPackages = new TreeSet<>(Collections.singleton("com.zalratra.yourelinkapplication"));
        for (String aar : runtime) {
            Path dir = unpack(Paths.get(aar), target.resolve("classes"), rPackages);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        }
        for (String aar : test) unpack(Paths.get(aar), target.resolve("test-classes"), rPackages);
        // The first commit holds androidx.cardview.R itself.
        rPackages.remove("androidx.cardview");

        Path ids = target.resolve("android/ids-res/values");
        Files.createDirectories(ids);
        Set<String> idNames = new TreeSet<>();
        List<Path> all = new ArrayList<>(resDirs);
        all.add(base.resolve("src/main/res"));
        for (Path res : all) collectIds(res, idNames);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : idNames) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.write(ids.resolve("ids.xml"), sb.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));

        Path rOut = target.resolve("generated-sources/r");
        Files.createDirectories(rOut);
        Path ap = target.resolve("android/resources.ap_");
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.addAll(Arrays.asList("-S", ids.getParent().toString(), "-A", base.resolve("src/main/assets").toString(),
                "-J", rOut.toString(), "--extra-packages", String.join(":", rPackages), "-F", ap.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The backend stand-in's key, which the tests' JVM trusts.
        if (!Files.exists(target.resolve("backend.p12"))) {
            Process k = new ProcessBuilder("keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", target.resolve("backend.p12").toString(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (k.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + ap + "\n"
                + "android_custom_package=com.welvirex.dearfutureself\n").getBytes(StandardCharsets.UTF_8));
    }

    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        for (String s : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    /** Unzips an AAR once, puts its jars' classes into classesDir and notes the package if its classes use their R. */
    static Path unpack(Path aar, Path classesDir, Set<String> rPackages) throws IOException {
        String name = aar.getFileName().toString().replace(".aar", "");
        Path dir = target.resolve("aars/" + aar.getParent().getParent().getFileName() + "-" + name);
        Path stamp = dir.resolve(".done");
        Files.createDirectories(classesDir);
        if (!Files.exists(stamp)) {
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    if (e.isDirectory()) continue;
                    Path out = dir.resolve(e.getName()).normalize();
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) fixResources(dir.resolve("res"));
            Files.createFile(stamp);
        }
        String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { for (Path j : ds) jars.add(j); }
        byte[] rRef = (pkg == null ? "\u0000" : pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        for (Path jar : jars) {
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                    byte[] bytes = zin.readAllBytes();
                    Path out = classesDir.resolve(e.getName());
                    if (!Files.exists(out)) {
                        Files.createDirectories(out.getParent());
                        Files.write(out, bytes);
                    }
                    if (e.getName().endsWith(".class") && indexOf(bytes, rRef) >= 0) rPackages.add(pkg);
                }
            }
        }
        return dir;
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** aapt v1 rejects <id name="x"/> and formats on android: attrs inside a declare-styleable. */
    static void fixResources(Path res) throws IOException {
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path d : dirs) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
                    for (Path f : files) {
                        String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                        String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                                .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                        if (!t.equals(s)) Files.write(f, t.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    /** Every @id/x referenced anywhere, so that forward references resolve. */
    static void collectIds(Path res, Set<String> ids) throws IOException {
        if (!Files.isDirectory(res)) return;
        Pattern p = Pattern.compile("\"@id/([A-Za-z0-9_.]+)\"");
        try (java.util.stream.Stream<Path> walk = Files.walk(res)) {
            for (Path f : (Iterable<Path>) walk.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                Matcher m = p.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
        }
    }
}
