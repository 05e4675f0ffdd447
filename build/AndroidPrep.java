// Android build steps that Maven has no plugin for, run as a single-file Java program
// (java build/AndroidPrep.java MODE key=value ...), called from exec-maven-plugin.
//
// MODE main (generate-sources):
//   1. unpack every AAR in aars=DIR (copied there by maven-dependency-plugin) into work=DIR/<name>/
//   2. extract each AAR's classes.jar and libs/*.jar into classes=DIR (target/classes), so that kotlinc,
//      javac and surefire all see them (META-INF/services files are merged, module-info dropped)
//   3. copy each AAR's res/ to work/<name>/res-aapt, rewritten for aapt 1 (Debian's aapt, API 29):
//      <id name=x/> -> <item type="id">, <macro> inlined, <dimen>30%</dimen> -> fraction item,
//      format dropped from android:* attrs re-declared in styleables, duplicate styleable attrs dropped,
//      @id/x -> @+id/x outside values/ (aapt 2 accepts forward references, aapt 1 does not)
//   4. build work/framework-extras.apk: a second package "android" (id 0x01) holding every public
//      framework resource of android-all (API 35) that framework-res.apk (API 29) lacks, with its real id
//      (read from android.R$* in the android-all jar), so that e.g. android:lStar links
//   5. aapt package: app res first, then every library res as overlay -> apk=FILE (the resources apk
//      Robolectric loads) and R.txt; then R.java for the app package (all symbols) and for every
//      library package that has an R.txt (only its own symbols, ids from the app's R.txt) -> gen=DIR
//   6. write BuildConfig for the app package (buildType=, versionName=, versionCode=) -> gen=DIR
// MODE test (generate-test-sources): steps 1-2 only, for test-scope AARs (androidx.test:monitor, ...)
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    /**
     * Filled once by main from the key=value arguments before any step runs. Every step reads it
     * through opt, so an absent key falls back to that call's default.
     */
    static Map<String, String> opt = new HashMap<>();

    static String opt(String k, String def) { return opt.getOrDefault(k, def); }

    public static void main(String[] args) throws Exception {
        // args[0] must be the mode, and only "test" stops early. Each later argument is split at
        // its first '=', so "versionName=1.0=b" stores "1.0=b". An argument without '=' makes
        // substring(0, -1) throw.
        String mode = args[0];
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            opt.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Path aars = Paths.get(opt("aars", "target/aar-files"));
        Path work = Paths.get(opt("work", "target/aar"));
        Path classes = Paths.get(opt("classes", "target/classes"));
        // Runs in both modes. The returned list holds the unpacked AAR directories in file-name
        // order, and that order later fixes the order of the -S overlays.
        List<Path> libs = unpack(aars, work, classes);
        // Test mode needs only the extracted classes, so it stops before any aapt work.
        if (mode.equals("test")) return;

        Path frameworkRes = Paths.get(opt("frameworkRes", "/usr/share/android-framework-res/framework-res.apk"));
        String aapt = opt("aapt", "aapt");
        // Built before the packaging command, because its apk is passed to aapt with -I next to
        // framework-res.
        Path extras = frameworkExtras(work, Paths.get(opt("androidAll", "")), frameworkRes, aapt);

        // --auto-add-overlay lets a library overlay add resources that the base res lacks. The two
        // -I packages are linked against but not packaged into the output.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", opt("manifest", "src/main/AndroidManifest.xml"),
                "-I", frameworkRes.toString(), "-I", extras.toString()));
        Path appRes = Paths.get(opt("res", "src/main/res"));
        Set<String> navigation = new TreeSet<>();   // res/navigation files: aapt 1 has no such type, they go to xml/
        if (Files.isDirectory(appRes)) {
            Path fixed = work.resolve("app-res");
            // The app's res is rewritten like a library's, into work/app-res, and is the first -S,
            // so every library directory after it is an overlay.
            navigation.addAll(fixRes(appRes, fixed));
            cmd.add("-S"); cmd.add(fixed.toString());
        }
        List<String[]> libPackages = new ArrayList<>(); // {package, R.txt path}
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            // A res directory is passed to aapt only if it has at least one entry.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                Path fixed = lib.resolve("res-aapt");
                navigation.addAll(fixRes(res, fixed));
                cmd.add("-S"); cmd.add(fixed.toString());
            }
            Path rtxt = lib.resolve("R.txt");
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            // A library with no manifest package, or with a missing or empty R.txt, gets no R
            // class of its own. Its packaged resources still appear in the app's R.
            if (pkg != null && Files.exists(rtxt) && Files.size(rtxt) > 0) libPackages.add(new String[]{pkg, rtxt.toString()});
        }
        Path assets = Paths.get(opt("assets", "src/main/assets"));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Path apk = Paths.get(opt("apk", "target/resources.ap_"));
        Path symbols = work.resolve("symbols");
        // Emptied first so an R.txt from an earlier run can never be read below.
        deleteTree(symbols);
        Files.createDirectories(symbols);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        // -J writes aapt's own R.java into symbols. --output-text-symbols writes the R.txt that
        // the R classes below are generated from.
        cmd.addAll(List.of("-F", apk.toString(), "-J", symbols.toString(), "--output-text-symbols", symbols.toString()));
        StringBuilder shown = new StringBuilder();   // for debugging: target/aar/aapt-command.txt
        // Every token beginning with '-' goes on a new indented line after a trailing backslash,
        // so an option and its value share a line and the file reads as a shell command.
        for (String c : cmd) shown.append(c.startsWith("-") ? " \\\n  " : " ").append(c);
        Files.writeString(work.resolve("aapt-command.txt"), shown.toString().trim() + "\n");
        // run throws on a nonzero exit, so R classes are never generated from a failed packaging.
        run(cmd);

        // R classes
        Path gen = Paths.get(opt("gen", "target/generated-sources/r"));
        // Wiped so R classes of packages that are no longer present do not survive.
        deleteTree(gen);
        Map<String, String> all = readRTxt(symbols.resolve("R.txt"));
        String appPkg = manifestPackage(Paths.get(opt("manifest", "src/main/AndroidManifest.xml")));
        // Navigation files were packaged as xml, so each "xml name" symbol is copied under
        // "navigation name" with the same id. For example, navigation/main.xml makes
        // R.navigation.main equal R.xml.main.
        for (String n : navigation) if (all.containsKey("xml " + n)) all.put("navigation " + n, all.get("xml " + n));
        // The app's R gets every symbol of the merged table.
        writeR(gen, appPkg, all, all.keySet());
        // Seeded with the app package so a library sharing it cannot overwrite the app's R.java. A
        // package listed by two libraries is written once, from the first.
        Set<String> done = new HashSet<>(Set.of(appPkg));
        for (String[] lp : libPackages) {
            if (!done.add(lp[0])) continue;
            // Only the names come from the library's own R.txt. The values come from the app's
            // merged R.txt, since this single aapt run assigns the ids.
            Set<String> wanted = readRTxt(Paths.get(lp[1])).keySet();
            writeR(gen, lp[0], all, wanted);
        }
        // Its directory already exists because writeR created it for appPkg above. appPkg comes
        // from the manifest, so the manifest must declare a package.
        Path bc = gen.resolve(appPkg.replace('.', '/')).resolve("BuildConfig.java");
        // Option values are pasted into the source unchanged, so versionCode must be a Java int
        // literal. DEBUG is true only when buildType is exactly "debug".
        Files.writeString(bc, "package " + appPkg + ";\n\npublic final class BuildConfig {\n"
                + "    public static final String APPLICATION_ID = \"" + appPkg + "\";\n"
                + "    public static final String BUILD_TYPE = \"" + opt("buildType", "debug") + "\";\n"
                + "    public static final boolean DEBUG = " + opt("buildType", "debug").equals("debug") + ";\n"
                + "    public static final int VERSION_CODE = " + opt("versionCode", "1") + ";\n"
                + "    public static final String VERSION_NAME = \"" + opt("versionName", "1.0") + "\";\n}\n");
        // done counts the app package plus each distinct library package that got an R class.
        System.out.println("[android-prep] " + libs.size() + " AARs, R classes for " + done.size() + " packages, resources -> " + apk);
    }

    // ---- 1-2: unpack AARs, put their classes on the class path ----
    static List<Path> unpack(Path aars, Path work, Path classes) throws IOException {
        List<Path> out = new ArrayList<>();
        // Without an aars directory nothing is unpacked, and main continues with an empty list.
        if (!Files.isDirectory(aars)) return out;
        List<Path> files;
        // Sorted by file name so extraction is repeatable. When two AARs hold the same class file,
        // the later one in this order overwrites it.
        try (Stream<Path> s = Files.list(aars)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        Files.createDirectories(classes);
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = work.resolve(name);
            out.add(dir);
            Path marker = dir.resolve(".unpacked");
            Path classesMarker = classes.resolve("META-INF/aar/" + name);
            // An AAR is skipped only when its marker is at least as new as the AAR and its record
            // under classes exists. Emptying classes alone therefore forces re-extraction even
            // though work still holds the unpacked files.
            if (Files.exists(marker) && Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(aar)) >= 0
                    && Files.exists(classesMarker)) continue;
            // Cleared before unpacking so files that a newer AAR no longer has do not linger.
            deleteTree(dir);
            Files.createDirectories(dir);
            try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // && binds tighter than ||, so only .jar files are kept under libs/. Entries
                    // outside these paths are never written.
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar") || n.startsWith("res/")
                            || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path t = dir.resolve(n);
                        Files.createDirectories(t.getParent());
                        // Copies just the current entry, because the zip stream reports end of
                        // data at the entry's end.
                        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
            // classes.jar is extracted first, then the libs jars by name, so a libs jar overwrites
            // a same-named class from classes.jar.
            for (Path jar : jars) extractJar(jar, classes);
            Files.createDirectories(classesMarker.getParent());
            Files.writeString(classesMarker, aar.getFileName().toString());
            // Written last, so a run that stops partway leaves no marker and the AAR is redone
            // next time.
            Files.writeString(marker, "");
        }
        return out;
    }

    static void extractJar(Path jar, Path classes) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // Each jar's manifest is dropped so jars do not overwrite one another's.
                // module-info is dropped at any path, versioned copies included.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                Path t = classes.resolve(n);
                Files.createDirectories(t.getParent());
                // When the file exists already, its lines are kept and the jar's lines appended
                // without duplicates. For example, "a.B" plus "a.B\nc.D" gives "a.B" and "c.D".
                // The first jar to supply a file has it copied as is.
                if (n.startsWith("META-INF/services/") && Files.exists(t)) {   // merge service registrations
                    Set<String> lines = new LinkedHashSet<>(Files.readAllLines(t));
                    lines.addAll(new String(z.readAllBytes(), StandardCharsets.UTF_8).lines().collect(Collectors.toList()));
                    Files.write(t, lines);
                } else {
                    // Any other path that exists already is overwritten, so the last jar extracted
                    // wins.
                    Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // ---- 3: make a library's res/ acceptable to aapt 1 ----
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    /**
     * Lazy and DOTALL, so each declare-styleable block matches on its own even when it spans
     * lines.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches only an attr whose sole attribute is name. Attrs with a format or with child values
     * are never deduplicated.
     */
    static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\s+name=\"([^\"]+)\"\\s*/>");

    static Set<String> fixRes(Path res, Path out) throws IOException {
        deleteTree(out);
        Set<String> navigation = new TreeSet<>();
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        Map<Path, String> xml = new LinkedHashMap<>();
        for (Path f : files) {
            String rel = res.relativize(f).toString().replace(File.separatorChar, '/');
            // Only the first path segment changes, so navigation-v21/a.xml becomes xml-v21/a.xml.
            // The bare name a is recorded for the alias made in main.
            if (rel.startsWith("navigation")) {   // res/navigation[-qualifiers]/x.xml -> res/xml[-qualifiers]/x.xml
                rel = "xml" + rel.substring("navigation".length());
                navigation.add(f.getFileName().toString().replaceFirst("\\.xml$", ""));
            }
            Path t = out.resolve(rel);
            Files.createDirectories(t.getParent());
            // Files that are not XML are copied unchanged and never rewritten.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, t); continue; }
            String s = Files.readString(f);
            // Decided by the parent directory's name, so values-night and values-v21 count as
            // values too.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                Matcher m = MACRO.matcher(s);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
                s = MACRO.matcher(s).replaceAll("");
                // Both the self-closing and the empty-body form of id become an id item.
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // For example, a dimen named w holding 30% becomes a fraction item holding 30%.
                // 50%p and -12.5% also match, while 16dp is left alone.
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // Drops format from android: attrs in either attribute order. Attrs with the
                // library's own names keep theirs.
                s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
                // quoteReplacement keeps any dollar sign or backslash in the rewritten block from
                // being read as a group reference.
                s = STYLEABLE.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(dedupe(mr.group())));
            } else {
                // Only a reference that opens a quoted attribute value is rewritten. @navigation/
                // references point to xml/ because the files moved there.
                s = s.replace("\"@id/", "\"@+id/").replace("\"@navigation/", "\"@xml/");
            }
            xml.put(t, s);
        }
        for (Map.Entry<Path, String> e : xml.entrySet()) {
            String s = e.getValue();
            // Up to five passes, so a macro whose body names another macro resolves to a depth of
            // five. For example, a = @macro/b and b = 8dp turn @macro/a into 8dp in two passes. An
            // unknown name is left in place, so that file just runs all five passes.
            if (!macros.isEmpty() && s.contains("@macro/"))
                for (int i = 0; i < 5 && s.contains("@macro/"); i++)
                    s = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s)
                            .replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
            Files.writeString(e.getKey(), s);
        }
        // These names feed the navigation aliases built in main.
        return navigation;
    }

    /**
     * Keeps the first matching attr for each name and removes every later one, leaving the
     * whitespace around it. Text between and after matches is copied by appendReplacement and
     * appendTail.
     */
    static String dedupe(String styleable) {
        Set<String> seen = new HashSet<>();
        Matcher m = STYLEABLE_ATTR.matcher(styleable);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, seen.add(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- 4: public framework resources newer than API 29, as a second "android" package ----
    static Path frameworkExtras(Path work, Path androidAll, Path frameworkRes, String aapt) throws Exception {
        Path dir = work.resolve("framework-extras");
        Path apk = work.resolve("framework-extras.apk");
        // Reused while it is at least as new as the android-all jar, whose path must exist for its
        // time to be read.
        if (Files.exists(apk) && Files.getLastModifiedTime(apk).compareTo(Files.getLastModifiedTime(androidAll)) >= 0) return apk;
        Set<String> have = new HashSet<>();
        Process p = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        // Captures the type and name of each spec line containing flags=0x4.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+): flags=0x4");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                // Style names are stored with '.' changed to '_' so they compare with
                // android.R.style field names, e.g. Theme.Material as Theme_Material.
                if (m.find()) have.add(m.group(1) + "/" + (m.group(1).equals("style") ? m.group(2).replace('.', '_') : m.group(2)));
            }
        }
        // A failed dump or one yielding no names stops the build, since otherwise every framework
        // resource would look missing.
        if (p.waitFor() != 0 || have.isEmpty()) throw new IllegalStateException("aapt dump resources " + frameworkRes + " failed");
        // Gives one placeholder definition per type, and types not listed here are never added.
        // Map.of has no fixed order, so the types are sorted below.
        Map<String, String> defs = Map.of(
                "attr", "<attr name=\"%s\"/>", "color", "<color name=\"%s\">#00000000</color>",
                "dimen", "<dimen name=\"%s\">0dp</dimen>", "string", "<string name=\"%s\"></string>",
                "id", "<item type=\"id\" name=\"%s\"/>", "bool", "<bool name=\"%s\">false</bool>",
                "integer", "<integer name=\"%s\">0</integer>", "drawable", "<drawable name=\"%s\">#00000000</drawable>",
                "style", "<style name=\"%s\" parent=\"\"/>", "array", "<array name=\"%s\"/>");
        StringBuilder values = new StringBuilder("<resources>\n");
        int count = 0;
        // A null parent means classes resolve only from the android-all jar and the bootstrap
        // loader, not from this program's class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : defs.keySet().stream().sorted().collect(Collectors.toList())) {
                Class<?> c;
                // A type with no R class in the jar is skipped.
                try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
                Map<String, Integer> ids = new TreeMap<>();
                Map<Integer, Integer> typeBytes = new HashMap<>();
                for (Field f : c.getDeclaredFields()) {
                    // Only static int fields are ids, so styleable int[] fields are skipped.
                    if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                    int id = f.getInt(null);
                    ids.put(f.getName(), id);
                    // Counts ids per type byte (bits 16 to 23), so 0x01010000 counts under 0x01.
                    typeBytes.merge((id >> 16) & 0xff, 1, Integer::sum);
                }
                // flagged (not yet final) APIs carry ids of a staging type (e.g. 0x01b7....): leave them out
                int typeByte = typeBytes.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0);
                for (Map.Entry<String, Integer> f : ids.entrySet()) {
                    // Kept only if its id carries that type byte and framework-res lacks the name.
                    if (((f.getValue() >> 16) & 0xff) != typeByte || have.contains(type + "/" + f.getKey())) continue;
                    // Style field names turn '_' back into '.', so Theme_Material is defined as
                    // Theme.Material.
                    String name = type.equals("style") ? f.getKey().replace('_', '.') : f.getKey();
                    values.append("  ").append(String.format(defs.get(type), name)).append('\n');
                    // Pinning the id read from android.R makes references link to the same id that
                    // android-all uses.
                    values.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, f.getValue()));
                    count++;
                }
            }
        }
        values.append("</resources>\n");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/public.xml"), values);
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        // -x gives the package the framework's id 0x01, matching the ids pinned in public.xml.
        run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        System.out.println("[android-prep] framework-extras.apk: " + count + " public resources newer than " + frameworkRes.getFileName());
        return apk;
    }

    // ---- 5: R classes ----
    // R.txt lines: "int attr name 0x7f010000", "int[] styleable Name { 0x..., 0x... }", "int styleable Name_attr 3"
    static Map<String, String> readRTxt(Path f) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(f)) {
            // At most four parts, so an array value stays whole: "int[] styleable Name { 0x1, 0x2
            // }" maps "styleable Name" to "int[] { 0x1, 0x2 }". Lines of fewer than four tokens
            // are ignored. A repeated key keeps its first position with the last value.
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) continue;
            m.put(p[1] + " " + p[2], p[0] + " " + p[3]);   // "type name" -> "javaType value"
        }
        return m;
    }

    static void writeR(Path gen, String pkg, Map<String, String> all, Set<String> wanted) throws IOException {
        // The TreeMap sorts the inner classes by type name. Fields keep the iteration order of
        // wanted.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : wanted) {
            String v = all.get(key);
            if (v == null) continue;   // symbol not in the final table (resource dropped): leave it out
            String[] tn = key.split(" ", 2);
            String[] jv = v.split(" ", 2);
            StringBuilder sb = types.computeIfAbsent(tn[0], k -> new StringBuilder());
            // An int[] value is the brace list from R.txt, which is valid as a Java array
            // initializer.
            if (jv[0].equals("int[]"))
                sb.append("    public static final int[] ").append(tn[1]).append(" = ").append(jv[1]).append(";\n");
            else
                sb.append("    public static final int ").append(tn[1]).append(" = ").append(jv[1]).append(";\n");
        }
        StringBuilder java = new StringBuilder("/* generated by build/AndroidPrep.java from aapt's R.txt */\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            java.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey())
                    .append("() {}\n").append(e.getValue()).append("  }\n");
        java.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        // Also creates the package directory that main writes BuildConfig into.
        Files.createDirectories(f.getParent());
        Files.writeString(f, java);
    }

    // ---- helpers ----
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." in the raw text rather than parsing XML. Returns null when
        // the file is missing or has no such attribute.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // The output is read to its end before waitFor, so the child cannot stall on a full
            // pipe. Lines are buffered and printed only after exit.
            for (String line; (line = r.readLine()) != null; ) {
                // noise from the two "android" packages (framework-res + extras) being merged into one group
                if (line.contains("ResourceType W") || line.startsWith("warning: Package not found for resource #0101")) continue;
                out.add(line);
            }
        }
        int rc = p.waitFor();
        out.forEach(System.out::println);
        // A nonzero exit aborts the build with the full command in the message.
        if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each path before its parent (a/b sorts before a), so directories
            // are empty when deleted. A missing path is a no-op.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
