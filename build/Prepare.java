/*
 * Runs its steps in a fixed order, and later steps read what earlier ones wrote. Each AAR is
 * unpacked once into target/aar-exploded. Its compiled resource zip is cached and queued for
 * linking, and its package and R.txt are recorded. The app's resources are always recompiled and
 * queued last. One aapt2 link writes target/aapt/R.txt. That symbol table then sets the ids in
 * every library R class, and copySources runs last. The static base and target are shared state
 * set by main.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run at generate-sources (JDK source launcher): puts the classes of the AARs that
 * copy-dependencies left in target/aars into target/classes, compiles their resources and the
 * app's with aapt2, links them into target/aapt/app.ap_ (read by Robolectric), writes the R
 * classes of the app and of each library package, and copies the sources of src/main/java that
 * build/excluded-sources.txt does not list into target/generated-sources/app.
 */
public class Prepare {
    /**
     * Set once at the start of main and read by copySources; every other helper gets its paths as
     * arguments.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory; making it absolute keeps the later resolve and
        // relativize calls consistent.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path aapt = Files.createDirectories(target.resolve("aapt"));
        Path compiled = Files.createDirectories(aapt.resolve("compiled"));
        Path exploded = Files.createDirectories(target.resolve("aar-exploded"));
        List<Path> aars;
        // Files.walk throws if target/aars is absent; sorting fixes the AAR order, which decides
        // link order and which class file wins when two jars hold the same path.
        try (Stream<Path> s = Files.walk(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> linkInputs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new TreeMap<>();
        for (Path aar : aars) {
            // Only a trailing .aar is removed, so foo-1.0.aar becomes the folder foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = exploded.resolve(name);
            // The marker is written only after every extraction step succeeds, so an interrupted
            // run redoes that AAR. A finished folder is reused as is, even if the AAR has since
            // changed.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir);
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes);
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(jar, classes);
                    }
                }
                // API 29's aapt2 can't link core-splashscreen's values-v31 (android:windowSplashScreen*).
                if (name.startsWith("core-splashscreen")) deleteTree(checkedDir(dir.resolve("res/values-v31")));
                Files.createFile(dir.resolve(".done"));
            }
            Path res = dir.resolve("res");
            Path zip = compiled.resolve(name + ".zip");
            // A res folder holding only empty directories is neither compiled nor linked.
            if (Files.isDirectory(res) && hasFiles(res)) {
                // The zip is reused whenever it exists, which matches the exploded folder never
                // being rebuilt.
                if (!Files.exists(zip)) run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
                linkInputs.add(zip.toString());
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Keyed by package in a TreeMap: two AARs declaring the same package keep the later
            // R.txt, and R classes are written in package order.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) libraryRTxt.put(pkg, dir.resolve("R.txt"));
        }
        Path appZip = compiled.resolve("app.zip");
        // Unlike library zips, the app zip is rebuilt every run so edits to src/main/res are
        // picked up.
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());
        // Queued after every library zip; aapt2 gives the last conflicting -R input precedence, so
        // app resources override library ones.
        linkInputs.add(appZip.toString());

        Path rApp = target.resolve("generated-sources/r-app");
        Path rLibs = target.resolve("generated-sources/r-libs");
        deleteTree(rApp);
        // Only r-app is recreated here; writeLibraryR creates r-libs folders per package as it
        // writes them.
        deleteTree(rLibs);
        Files.createDirectories(rApp);
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--java", rApp.toString(), "--output-text-symbols", aapt.resolve("R.txt").toString(),
                "-o", aapt.resolve("app.ap_").toString()));
        for (String in : linkInputs) { link.add("-R"); link.add(in); }
        run(link.toArray(new String[0]));

        Map<String, String> appSymbols = new HashMap<>();
        // The line int drawable icon 0x7f080001 gives the key "drawable icon". The split limit of
        // 4 keeps an int[] value such as { 0x7f040001, 0x7f040002 } whole.
        for (String line : Files.readAllLines(aapt.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) appSymbols.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) writeLibraryR(e.getKey(), e.getValue(), appSymbols, rLibs);

        copySources();
    }

    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> appSymbols, Path out) throws IOException {
        // The app's own R class already comes from aapt2 link --java, so a second one is not
        // written.
        if (pkg.equals("com.prirotor.app")) return;
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String own = appSymbols.get(f[1] + " " + f[2]);
            // Library symbols that the app link did not produce are dropped, so each library R
            // holds only ids present in target/aapt/R.txt.
            if (own == null) continue;
            String[] g = own.split(" ", 4);
            // Type and value come from the app's line, not the library's. The int[] value {
            // 0x7f040001, 0x7f040002 } becomes new int[] { 0x7f040001, 0x7f040002 }.
            String value = g[0].equals("int[]") ? "new int[] " + g[3] : g[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static ").append(g[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }

    static void copySources() throws IOException {
        Path src = base.resolve("src/main/java");
        Path out = target.resolve("generated-sources/app");
        // Clearing the output first lets the Files.copy below work without REPLACE_EXISTING and
        // drops files no longer in src/main/java.
        deleteTree(out);
        Set<String> excluded = new HashSet<>();
        // The list must exist; entries are paths relative to src/main/java as relativize prints
        // them, and blank lines and #-lines are ignored.
        for (String line : Files.readAllLines(base.resolve("build/excluded-sources.txt"))) {
            line = line.strip();
            if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            String rel = src.relativize(f).toString();
            // remove consumes each entry on its first match, so whatever remains afterwards
            // matched no file.
            if (excluded.remove(rel)) continue;
            Path dest = out.resolve(rel);
            Files.createDirectories(dest.getParent());
            Files.copy(f, dest);
        }
        if (!excluded.isEmpty()) throw new IllegalStateException("excluded-sources.txt names missing files: " + excluded);
    }

    static Path checkedDir(Path p) {
        if (!Files.isDirectory(p)) throw new IllegalStateException("expected folder is missing: " + p);
        return p;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." anywhere in the file text, not specifically the manifest
        // element's.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dest, such as ../x, are skipped.
                if (!p.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                // .SF files under META-INF are not copied; other META-INF entries are.
                if (e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                Files.createDirectories(p.getParent());
                // Copies only the current entry's bytes and overwrites a file already unpacked
                // from another jar.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every path before its parent, so each directory is empty when it
            // is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // Output goes to the build's console; waitFor blocks, and a nonzero exit stops the build
        // with the failing command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
