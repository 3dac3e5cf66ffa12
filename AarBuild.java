/*
 * Runs as a plain main method during the build. Each main AAR is opened once: its classes are
 * merged into target/classes, its res/ is unpacked under target/aar/res/<aar name>, and it adds
 * its manifest package to a list when it carries a non-empty R.txt. Test AARs add only classes.
 * After both folders are walked, one aapt command, built up in a single list, writes R.java and
 * resources.ap_. A failing aapt fails the build.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by the pom in generate-sources: merges the classes of the AARs that Maven copied to
 * target/aar/main (into target/classes) and target/aar/test (into target/test-classes), unpacks their res/,
 * and runs aapt to make R for the app and for each library with resources.
 * Arguments: the project's root, framework-res.apk.
 */
public class AarBuild {

    public static void main(String[] args) throws Exception {
        // args[0] is the project root and args[1] the framework-res.apk handed to aapt's -I; every
        // output of this step goes under target.
        Path root = Path.of(args[0]).toAbsolutePath(), target = root.resolve("target");
        // -f overwrites earlier output, -m puts R.java into package folders under -J, and
        // --auto-add-overlay lets the later -S folders add resources the app lacks; aapt gives the
        // leftmost -S precedence, so the app's own res wins over any AAR's.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", mkdirs(target.resolve("generated-sources/r")).toString(),
                "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", root.resolve("src/main/res").toString(),
                "-A", root.resolve("src/main/assets").toString(),
                "-I", args[1], "-F", target.resolve("resources.ap_").toString()));
        // Joined later for --extra-packages, so aapt also writes an R class, with the same ids, in
        // each library's package.
        List<String> packages = new ArrayList<>();
        for (File aar : aars(target.resolve("aar/main"))) {
            Path res = target.resolve("aar/res/" + aar.getName());
            try (ZipFile zip = new ZipFile(aar)) {
                merge(zip, mkdirs(target.resolve("classes")), res);
                // The folder exists once merge has written a res/ file from this AAR, so an AAR
                // without resources adds no -S.
                if (Files.isDirectory(res)) {
                    aapt.add("-S");
                    aapt.add(res.toString());
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // getSize is -1 when unknown and 0 for an empty R.txt; both are treated as a
                // library without resources.
                if (rTxt != null && rTxt.getSize() > 0) {
                    // Takes the first package="..." in the manifest text; with no match the
                    // library gets no R of its own.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, "AndroidManifest.xml"));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        // Passing null for res keeps test AARs out of aapt; only their classes reach test-classes.
        for (File aar : aars(target.resolve("aar/test"))) {
            try (ZipFile zip = new ZipFile(aar)) {
                merge(zip, mkdirs(target.resolve("test-classes")), null);
            }
        }
        if (!packages.isEmpty()) {
            aapt.add("--extra-packages");
            // Two packages a.b and c.d become a.b:c.d.
            aapt.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // inheritIO streams aapt's output into the build log; a non-zero exit fails the build and
        // shows the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + aapt);
    }

    private static File[] aars(Path dir) {
        File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".aar"));
        // listFiles gives null for a missing folder, so an absent aar/test yields no AARs; its
        // order is unspecified, and that order decides which copy of a duplicate class is written
        // last.
        return files == null ? new File[0] : files;
    }

    /** Unpacks classes.jar and libs/*.jar into classes, and res/ into res (when res is not null). */
    private static void merge(ZipFile zip, Path classes, Path res) throws IOException {
        for (ZipEntry e : zip.stream().toList()) {
            String name = e.getName();
            if (e.isDirectory()) continue;
            // Nested jars are read fully into memory so ZipInputStream can walk them; only .class
            // entries are kept, and existing class files are overwritten.
            if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(zip.getInputStream(e).readAllBytes()))) {
                    for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                        if (!c.isDirectory() && c.getName().endsWith(".class")) {
                            write(classes.resolve(c.getName()), jar);
                        }
                    }
                }
            } else if (res != null && name.startsWith("res/")) {
                try (InputStream in = zip.getInputStream(e)) {
                    write(res.resolve(name.substring(4)), in);
                }
            }
        }
    }

    private static void write(Path file, InputStream in) throws IOException {
        mkdirs(file.getParent());
        Files.write(file, in.readAllBytes());
    }

    private static String read(ZipFile zip, String name) throws IOException {
        try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
            return new String(in.readAllBytes());
        }
    }

    private static Path mkdirs(Path dir) throws IOException {
        return Files.createDirectories(dir);
    }
}
