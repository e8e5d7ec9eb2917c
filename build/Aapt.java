// Build step, run by Maven in generate-sources: unpacks each AAR that Maven copied into target/aars
// (its classes into target/classes, its res beside it for aapt, with aapt v1's unreadable
// <id name="x"/> rewritten) and runs Debian's aapt to make the R classes and target/resources.ap_.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Aapt {

    /**
     * Every path here is relative to the directory the build runs this from, and aapt's exit code
     * ends the run, so a failing aapt fails the build step.
     */
    public static void main(String[] args) throws Exception {
        Path classes = Paths.get("target/classes");
        Path generated = Paths.get("target/generated-sources/r");
        Files.createDirectories(generated);
        // -f lets aapt overwrite earlier output, -m puts the R sources in package directories
        // under the -J directory, and --auto-add-overlay lets the later -S directories add
        // resources that src/main/res does not declare.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<Path> aars;
        try (Stream<Path> files = Files.list(Paths.get("target/aars"))) {
            // Sorting fixes the order of the -S directories and of the class copies, so a class
            // file found in two AARs ends up as the copy from the later name.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // target/aars/x.aar is unpacked into target/aars/x, so its resources land in
            // target/aars/x/res.
            Path dir = Paths.get(aar.toString().replaceAll("\\.aar$", ""));
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().equals("classes.jar")) {
                        // The nested jar is read straight from the current entry; the inner stream
                        // is left unclosed because closing it would close the AAR stream too.
                        unzip(new ZipInputStream(zip), classes);
                    } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                        Path out = dir.resolve(e.getName());
                        Files.createDirectories(out.getParent());
                        // ZipInputStream stops reading at the end of the current entry, so this
                        // reads just this one file.
                        byte[] data = zip.readAllBytes();
                        if (e.getName().endsWith(".xml")) {
                            // Because of the \s*, both <id name="a"/> and <id name="a" /> are
                            // rewritten; an id element with a body is left as it is.
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, data);
                    }
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
        }
        // -I supplies the android: resources; --extra-packages makes aapt also write an R class
        // for each colon-separated package.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "--extra-packages", "androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:"
                        + "androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate",
                "-J", generated.toString(), "-F", "target/resources.ap_"));
        System.exit(new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Copies the classes of a jar read from in; the jar's own META-INF is left out. */
    private static void unzip(ZipInputStream in, Path to) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Directory entries are skipped because createDirectories below makes each parent as
            // needed.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = to.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
