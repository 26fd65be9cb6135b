// AndroidPrep: makes Android library archives (AARs) usable in a plain Maven build.
// JDK only; run as a single-file program: java tools/AndroidPrep.java --key value ...
//
// 1. resolves the given AAR/jar coordinates and all their dependencies the way Gradle does
//    (highest requested version wins, <type> ignored, exact ranges like [1.6.1] taken as
//    that version, POM dependencyManagement treated as constraints), reading POMs from the
//    local Maven repository and fetching missing ones in batches with the machine's mvn;
// 2. unpacks classes.jar (+ libs/*.jar) of every AAR, and every plain jar that Maven does
//    not already put on the class path, into --classes (main) or --test-classes (test only);
// 3. runs aapt (v1) over the app's res/ plus every AAR's res/ (made digestible for aapt v1 first),
//    writes R.java for the app's R package and for every library package from aapt's R.txt,
//    and compiles them into --classes;
// 4. packages resources.ap_ and writes com/android/tools/test_config.properties for Robolectric;
// 5. mirrors the source tree into --sources-out, less the files that --excludes lists (one path a line).
// Skips all work when its inputs have not changed since the last run.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.*;
import org.w3c.dom.*;

/**
 * All state is static and shared across the run. prep fills opt first, and everything else reads
 * it afterwards, including Resolver.fetch, which needs --out. repo must be set before
 * providedByMaven, artifact or any resolution is called.
 */
public class AndroidPrep {
  /**
   * The parsed command-line options, name without the leading dashes mapped to value. When an
   * option is given twice, the later value replaces the earlier one.
   */
  static Map<String, String> opt = new HashMap<>();
  /**
   * g:a mapped to the version given by --force. bump consults this first, so a forced version
   * replaces every requested, constraint or root version of that module.
   */
  static Map<String, String> forced = new HashMap<>();
  /**
   * Class entry names that unpackJar found already present in a destination. The set is sorted, so
   * duplicate-classes.txt comes out in name order.
   */
  static Set<String> duplicates = new TreeSet<>();
  /**
   * The entry names that unpackJar extracted, per destination directory. The names under
   * test-classes are saved so the next full run can delete exactly those files.
   */
  static Map<Path, List<String>> written = new HashMap<>();
  static Path repo;
  static boolean verbose;

  /**
   * A RuntimeException, including the one run throws for a failed command, becomes an error line
   * and exit code 1. Checked exceptions propagate unchanged.
   */
  public static void main(String[] args) throws Exception {
    try { prep(args); } catch (RuntimeException e) { die(String.valueOf(e.getMessage())); }
  }

  static void prep(String[] args) throws Exception {
    // Example: "--deps=a:b:1" and "--deps a:b:1" both store deps -> a:b:1. The split is at the
    // first '=' only, so a value may itself contain '='.
    for (int i = 0; i < args.length; i++) { // --key value, or --key=value
      if (!args[i].startsWith("--")) throw new IllegalArgumentException("bad option " + args[i]);
      int eq = args[i].indexOf('=');
      if (eq > 0) opt.put(args[i].substring(2, eq), args[i].substring(eq + 1));
      else opt.put(args[i].substring(2), args[++i]);
    }
    long t0 = System.currentTimeMillis();
    // The source mirror and the shims run before the up-to-date check. They are refreshed even
    // when the rest of the run is skipped.
    if (opt.containsKey("sources")) syncSources(Paths.get(opt.get("sources")), Paths.get(req("excludes")), Paths.get(req("sources-out")));
    // the shims follow the built sources' imports, so they are made on every run, up to date or not
    if (opt.containsKey("synthetic-out")) writeSyntheticShims(Paths.get(req("res")), opt.getOrDefault("package", manifestPackage(Paths.get(req("manifest")))),
        Paths.get(opt.get("synthetic-out")), Paths.get(opt.getOrDefault("sources-out", opt.getOrDefault("sources", "-"))));
    verbose = Boolean.parseBoolean(opt.getOrDefault("verbose", "false"));
    repo = Paths.get(req("repo"));
    Path out = Paths.get(req("out"));
    Path classes = Paths.get(req("classes"));
    Path testClasses = Paths.get(req("test-classes"));
    Path manifest = Paths.get(req("manifest"));
    Path res = Paths.get(req("res"));
    Path assets = Paths.get(opt.getOrDefault("assets", "-"));
    String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    String aapt = opt.getOrDefault("aapt", "aapt");
    List<String> mainRoots = coords(opt.getOrDefault("deps", ""));
    List<String> testRoots = coords(opt.getOrDefault("test-deps", ""));
    // This needs repo, which is set just above. Modules found here are treated as already on
    // Maven's class path and are never selected or unpacked.
    Map<String, String> provided = providedByMaven(opt.getOrDefault("provided", ""));
    // Each --force coordinate must have three parts. For example "g:a:1.2" pins g:a to 1.2.
    for (String c : coords(opt.getOrDefault("force", ""))) { String[] p = c.split(":"); forced.put(p[0] + ":" + p[1], p[2]); }

    // ---- up-to-date check
    StringBuilder fp = new StringBuilder();
    // The fingerprint covers every option except verbose, in sorted key order, so toggling verbose
    // alone does not force a full run. After that come the size and modification time of every
    // file under manifest, res, assets and --self, then the size of the framework apk, or -1 when
    // it is absent.
    for (String k : new TreeSet<>(opt.keySet())) if (!k.equals("verbose")) fp.append(k).append('=').append(opt.get(k)).append('\n');
    for (Path p : List.of(manifest, res, assets, Paths.get(opt.getOrDefault("self", "-")))) fingerprint(p, fp);
    fp.append(Files.exists(Paths.get(framework)) ? Files.size(Paths.get(framework)) : -1);
    String hash = sha1(fp.toString());
    Path stamp = out.resolve("android-prep.stamp");
    Path classesMark = classes.resolve("META-INF/android-prep.stamp");
    Path testMark = testClasses.resolve("com/android/tools/test_config.properties");
    Path classesList = out.resolve("android-prep.classes");
    // All four marks must exist, and both stamp copies must hold this hash. The second copy lives
    // inside --classes, so wiping that directory forces a full run even when the out stamp still
    // matches.
    if (Files.exists(stamp) && Files.exists(classesMark) && Files.exists(testMark) && Files.exists(classesList)
        && Files.readString(stamp).equals(hash) && Files.readString(classesMark).equals(hash)) {
      // kapt must see the library classes in --classes but not last build's own classes (Dagger would
      // take its old factories as already generated): remove every file this tool did not put there
      Set<String> keep = new HashSet<>(Files.readAllLines(classesList));
      int removed = 0;
      try (Stream<Path> s = Files.walk(classes)) {
        // Paths are compared as relative strings in the platform's separator form, the same form
        // in which they were written to android-prep.classes at the end of the last full run.
        for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
          if (!keep.contains(classes.relativize(f).toString())) { Files.delete(f); removed++; }
      }
      log("android-prep: up to date" + (removed > 0 ? " (cleared " + removed + " class files of the last build)" : ""));
      return;
    }
    deleteTree(classes); // a full run starts from an empty main output, and without the test classes it put there last time
    Path testList = out.resolve("android-prep.test-classes");
    // Only the files the previous full run listed are deleted. Anything else in --test-classes
    // stays.
    if (Files.exists(testList)) for (String f : Files.readAllLines(testList)) Files.deleteIfExists(testClasses.resolve(f));
    if (!Files.exists(Paths.get(framework)))
      die("missing " + framework + ": apt-get install aapt android-framework-res");
    // Only a failure to start aapt ends the run here. The exit code of "aapt version" is ignored.
    try { new ProcessBuilder(aapt, "version").redirectErrorStream(true).start().waitFor(); }
    catch (IOException e) { die("cannot run " + aapt + ": apt-get install aapt android-framework-res"); }

    // ---- resolve
    List<String> allRoots = new ArrayList<>(mainRoots);
    allRoots.addAll(testRoots);
    Resolver r = new Resolver(provided);
    Map<String, String> sel = r.resolve(allRoots);
    Set<String> mainGas = r.reachable(mainRoots, sel);
    Set<String> allGas = r.reachable(allRoots, sel);
    // fetch artifacts (aar/jar) of everything Maven does not provide
    List<String[]> arts = new ArrayList<>();
    // allGas keeps breadth-first order, and arts keeps it too, which sets the unpack order and
    // therefore which duplicate class wins. Modules with pom packaging have no artifact and are
    // skipped.
    for (String ga : allGas) {
      String kind = r.pom(ga, sel.get(ga)).packaging;
      if (kind.equals("pom")) continue;
      arts.add(new String[] {ga, sel.get(ga), kind});
    }
    // After resolution every POM in sel is loaded, so r.pom is never null here. Only artifacts not
    // yet in the local repository are fetched, in a single mvn run.
    r.fetch(arts.stream().filter(a -> !Files.exists(artifact(a[0], a[1], a[2]))).collect(Collectors.toList()));

    // ---- unpack
    Path work = out.resolve("android");
    deleteTree(work);
    Files.createDirectories(work);
    List<Path> libRes = new ArrayList<>();
    List<Path> libAssets = new ArrayList<>();
    LinkedHashSet<String> libPackages = new LinkedHashSet<>();
    StringBuilder report = new StringBuilder();
    // order: breadth-first from the roots, like Gradle's merge order (earlier = higher priority)
    for (String[] a : arts) {
      String ga = a[0], v = a[1], kind = a[2];
      Path f = artifact(ga, v, kind);
      Path dest = mainGas.contains(ga) ? classes : testClasses;
      report.append(ga).append(':').append(v).append(' ').append(kind).append(dest == classes ? "" : " (test)").append('\n');
      // A jar is unpacked directly from its bytes. A jar still missing after the fetch only
      // produces a warning, and its module is skipped.
      if (kind.equals("jar")) { if (Files.exists(f)) unpackJar(Files.readAllBytes(f), dest); else warn("no jar for " + ga + ":" + v); continue; }
      // Example: androidx.core:core at 1.6.0 is unpacked into aar/androidx.core_core-1.6.0.
      Path lib = work.resolve("aar").resolve(ga.replace(':', '_') + "-" + v);
      try (ZipFile z = new ZipFile(f.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          // Class code goes straight into the output directory. Resources, assets, the manifest
          // and R.txt are copied under lib for the aapt step.
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            unpackJar(z.getInputStream(e).readAllBytes(), dest);
          } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
            Path t = lib.resolve(n).normalize();
            // An entry whose normalized path leaves lib, such as one containing "../", is skipped.
            if (!t.startsWith(lib.normalize())) continue;
            Files.createDirectories(t.getParent());
            try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
          }
        }
      }
      String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
      boolean hasRes = Files.isDirectory(lib.resolve("res"));
      boolean hasR = Files.exists(lib.resolve("R.txt")) && Files.size(lib.resolve("R.txt")) > 0;
      // A library gets its own R class only if its manifest names a package and it has either a
      // res/ directory or a non-empty R.txt. The LinkedHashSet keeps first-seen order and drops
      // repeated packages.
      if (pkg != null && (hasRes || hasR)) libPackages.add(pkg);
      if (hasRes) libRes.add(lib.resolve("res"));
      if (Files.isDirectory(lib.resolve("assets"))) libAssets.add(lib.resolve("assets"));
    }
    Files.writeString(work.resolve("resolved.txt"), report.toString());
    if (!duplicates.isEmpty()) {
      Files.write(work.resolve("duplicate-classes.txt"), duplicates);
      warn(duplicates.size() + " classes come in more than one library; the first kept: see " + work.resolve("duplicate-classes.txt"));
    }

    // ---- make the libraries' res/ digestible for aapt v1 linking against API 29's framework-res.apk
    Set<String> fwAttrs = frameworkAttrs(aapt, framework, work);
    Map<String, Set<String>> dropped = new TreeMap<>(); // styleable -> framework attrs aapt cannot know
    StringBuilder slog = new StringBuilder();
    sanitizeRes(libRes, fwAttrs, dropped, slog);
    Files.writeString(work.resolve("sanitize.log"), slog.toString());

    // ---- aapt: the resource apk and R.txt
    String appPkg = manifestPackage(manifest);
    String rPkg = opt.getOrDefault("package", appPkg);
    // The app's R package is written once below. Dropping it here keeps a library with the same
    // package from producing a second R.java for it.
    libPackages.remove(rPkg);
    Path rSrc = work.resolve("r-src");
    Files.createDirectories(work.resolve("aapt-java"));
    Path apk = work.resolve("resources.ap_");
    Path mergedAssets = work.resolve("assets");
    Files.createDirectories(mergedAssets);
    // copyTree replaces files with the same path, so the copy made last wins. The app's assets
    // come after all library assets.
    for (Path p : libAssets) copyTree(p, mergedAssets);        // libraries first,
    if (Files.isDirectory(assets)) copyTree(assets, mergedAssets); // the app's own win
    // -m creates package directories under -J, and --output-text-symbols writes R.txt into work,
    // which readRtxt reads below. --auto-add-overlay lets the later -S directories add resources
    // that the first one does not define.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", framework, "-J", work.resolve("aapt-java").toString(),
        "--output-text-symbols", work.toString(), "-F", apk.toString(), "-A", mergedAssets.toString()));
    if (!rPkg.equals(appPkg)) { cmd.add("--custom-package"); cmd.add(rPkg); }
    if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); } // first -S wins over the later ones
    for (Path p : libRes) { cmd.add("-S"); cmd.add(p.toString()); }
    // The exact aapt command is kept next to aapt.log so a failing link can be rerun by hand.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    run(cmd, work.resolve("aapt.log"));

    // ---- R.java for the app's R package and for every library package, from aapt's R.txt,
    //      with the framework attrs dropped above put back into their styleables (real ids from android-all)
    List<String[]> rtxt = readRtxt(work.resolve("R.txt"));
    // androidAttrIds reads the ids of the dropped attributes from the android-all jar on the
    // --provided class path. sanitize.log is then rewritten so it also holds the restore lines.
    if (!dropped.isEmpty()) restoreFrameworkAttrs(rtxt, dropped, androidAttrIds(opt.getOrDefault("provided", ""), dropped), slog);
    Files.writeString(work.resolve("sanitize.log"), slog.toString());
    List<String> rPackages = new ArrayList<>();
    rPackages.add(rPkg);
    rPackages.addAll(libPackages);
    // Every package gets the same fields and values from the one merged R.txt, so library code and
    // app code see identical ids.
    for (String pkg : rPackages) writeR(rSrc, pkg, rtxt);

    // ---- compile the R classes into the main output
    List<File> rFiles;
    try (Stream<Path> s = Files.walk(rSrc)) { rFiles = s.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList()); }
    JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
    try (StandardJavaFileManager fm = jc.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
      Files.createDirectories(classes);
      // -implicit:none keeps javac from writing class files for sources it only looked up.
      // --release defaults to 17, and a failed compile ends the run.
      boolean ok = jc.getTask(null, fm, null, List.of("-d", classes.toString(), "--release", opt.getOrDefault("release", "17"), "-nowarn", "-implicit:none"),
          null, fm.getJavaFileObjectsFromFiles(rFiles)).call();
      if (!ok) die("compiling R.java failed");
    }

    // ---- Robolectric's build-system properties
    Path tc = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(tc.getParent());
    // The manifest and apk paths are absolute, so the tests can run from any working directory.
    Files.writeString(tc, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + rPkg + "\n");
    // The stamps are written only after everything else has succeeded, and the out stamp last of
    // all. An interrupted run therefore leaves an old or missing stamp, and the next run does all
    // the work again.
    Files.createDirectories(classesMark.getParent());
    Files.writeString(classesMark, hash);
    try (Stream<Path> s = Files.walk(classes)) {
      // The list holds every file now in --classes: library classes, R classes and the classes
      // stamp. On an up-to-date run, everything not on this list is deleted.
      Files.write(classesList, s.filter(Files::isRegularFile).map(f -> classes.relativize(f).toString()).sorted().collect(Collectors.toList()));
    }
    // The list holds what unpackJar put into --test-classes plus the properties file. The next
    // full run deletes exactly these at its start.
    List<String> testWritten = new ArrayList<>(written.getOrDefault(testClasses, List.of()));
    testWritten.add(testClasses.relativize(tc).toString());
    Files.write(testList, testWritten);
    Files.writeString(stamp, hash);
    log(String.format("android-prep: %d libraries (%d with resources), R for %s + %d library packages, %.1fs",
        arts.size(), libRes.size(), rPkg, libPackages.size(), (System.currentTimeMillis() - t0) / 1000.0));
  }

  /** Copies every file under src that excludes does not list into out (paths relative to the project), and removes the rest. */
  static void syncSources(Path src, Path excludes, Path out) throws IOException {
    Path base = excludes.toAbsolutePath().getParent();
    Set<String> skip = new HashSet<>();
    for (String l : Files.readAllLines(excludes)) if (!l.isBlank() && !l.startsWith("#")) skip.add(l.trim());
    Set<Path> keep = new HashSet<>();
    int left = 0;
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
        if (skip.contains(base.relativize(f.toAbsolutePath()).toString())) { left++; continue; }
        Path t = out.resolve(src.relativize(f).toString());
        keep.add(t);
        // Files.mismatch returns -1 for identical content, so unchanged files are not rewritten
        // and keep their modification times.
        if (Files.exists(t) && Files.mismatch(f, t) == -1) continue;
        Files.createDirectories(t.getParent());
        Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    // Files in out that no longer come from src are deleted. Empty directories are left behind.
    if (Files.isDirectory(out)) try (Stream<Path> s = Files.walk(out)) {
      for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) if (!keep.contains(f)) Files.delete(f);
    }
    log("android-prep: " + keep.size() + " source files in the build, " + left + " left out (" + excludes.getFileName() + ")");
  }

  // ======================================================================= resolution
  static class Dep { String ga, version, scope, type; boolean optional; }
  /**
   * packaging always ends as "aar", "pom" or "jar", because parse maps every other packaging to
   * "jar".
   */
  static class Pom {
    String ga, version, packaging = "jar";
    List<Dep> deps = new ArrayList<>();
    Map<String, String> constraints = new LinkedHashMap<>(); // dependencyManagement: ga -> version
    List<String> boms = new ArrayList<>();                   // imported BOMs (g:a:v), e.g. kotlinx-coroutines-bom
  }

  /**
   * Parsed POMs are cached by g:a:v. pom returns null until load has parsed that coordinate, so
   * every lookup is preceded by a load. provided maps g:a to the version Maven already supplies.
   */
  static class Resolver {
    final Map<String, String> provided;
    final Map<String, Pom> poms = new HashMap<>();
    Resolver(Map<String, String> provided) { this.provided = provided; }

    Pom pom(String ga, String v) { return poms.get(ga + ":" + v); }

    /**
     * The resolver runs to a fixed point. Each round walks the graph from the roots at the current
     * selection, raising versions highest-wins, then applies dependencyManagement constraints,
     * then drops modules the walk no longer reached. It stops when a round changes nothing, and
     * throws after 50 rounds. Example: A needs C:1.0 and B needs C:1.2, so C becomes 1.2, and C's
     * 1.2 POM is read in the next round.
     */
    Map<String, String> resolve(List<String> roots) throws Exception {
      Map<String, String> sel = new TreeMap<>();
      for (String c : roots) { String[] p = c.split(":"); bump(sel, p[0] + ":" + p[1], p[2]); }
      for (int round = 0; round < 50; round++) {
        Map<String, String> before = new TreeMap<>(sel);
        // breadth-first walk over the currently selected versions, loading POMs level by level
        Set<String> seen = new HashSet<>();
        List<String> level = new ArrayList<>();
        for (String c : roots) { String[] p = c.split(":"); level.add(p[0] + ":" + p[1]); }
        while (!level.isEmpty()) {
          // Each g:a is expanded once per round, at the version selected when its level was
          // reached, even if it was listed again by a later level.
          level.removeIf(ga -> !seen.add(ga));
          Map<String, String> at = new LinkedHashMap<>(); // versions as loaded; a bump shows in the next round
          for (String ga : level) at.put(ga, sel.get(ga));
          // A whole level is loaded together, so missing POMs for that level cost one mvn run.
          load(at.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.toList()));
          List<String> next = new ArrayList<>();
          for (String ga : level) {
            for (Dep d : pom(ga, at.get(ga)).deps) {
              // Optional dependencies and the test, provided and system scopes are not followed.
              // An empty scope counts as compile.
              if (d.optional || !(d.scope.isEmpty() || d.scope.equals("compile") || d.scope.equals("runtime"))) continue;
              if (!(d.type.isEmpty() || d.type.equals("jar") || d.type.equals("aar") || d.type.equals("bundle"))) continue;
              if (d.version == null) { warn("cannot tell the version of " + d.ga + " in " + ga + ":" + at.get(ga) + ", left out"); continue; }
              // Modules on Maven's class path are never selected. A request above the provided
              // version only produces a warning.
              if (provided.containsKey(d.ga)) {
                if (cmp(d.version, provided.get(d.ga)) > 0)
                  warn(ga + " asks for " + d.ga + ":" + d.version + " but Maven provides " + provided.get(d.ga) + ": raise it in the pom");
                continue;
              }
              bump(sel, d.ga, d.version);
              next.add(d.ga);
            }
          }
          level = next;
        }
        // constraints (Gradle module constraints, published as dependencyManagement): only for modules in the graph
        // ... also those of the modules Maven provides (kotlin-stdlib 1.8+ pins -jdk7/-jdk8 to empty 1.8.0 jars)
        Map<String, String> snap = new HashMap<>(sel);
        load(seen.stream().map(ga -> ga + ":" + snap.get(ga)).collect(Collectors.toList()));
        List<Pom> owners = new ArrayList<>();
        for (String ga : seen) owners.add(pom(ga, snap.get(ga)));
        for (Map.Entry<String, String> e : provided.entrySet()) {
          // A provided module's POM takes part only if it is already in the local repository. It
          // is never fetched for this.
          if (!Files.exists(artifact(e.getKey(), e.getValue(), "pom"))) continue;
          load(List.of(e.getKey() + ":" + e.getValue()));
          owners.add(pom(e.getKey(), e.getValue()));
        }
        for (Pom o : owners) applyConstraints(o, seen, sel, 0);
        // Modules reached in earlier rounds through versions that are no longer selected fall out
        // here.
        sel.keySet().retainAll(seen);
        if (sel.equals(before)) return sel;
      }
      throw new IllegalStateException("version selection did not settle");
    }

    /**
     * A constraint only raises modules that are already in the graph and never adds new ones.
     * Imported BOMs are followed recursively. At depth 4 a BOM's own constraints still apply, but
     * its imports are ignored.
     */
    void applyConstraints(Pom o, Set<String> seen, Map<String, String> sel, int depth) throws Exception {
      for (Map.Entry<String, String> c : o.constraints.entrySet())
        if (seen.contains(c.getKey())) bump(sel, c.getKey(), c.getValue());
      if (depth > 3) return;
      for (String bom : o.boms) {
        load(List.of(bom));
        String[] p = bom.split(":");
        applyConstraints(pom(p[0] + ":" + p[1], p[2]), seen, sel, depth + 1);
      }
    }

    /**
     * The walk uses the same filters as resolve. Provided modules are not in sel, so the
     * containsKey check skips them. The LinkedHashSet returns modules in breadth-first order.
     */
    Set<String> reachable(List<String> roots, Map<String, String> sel) {
      Set<String> seen = new LinkedHashSet<>();
      Deque<String> q = new ArrayDeque<>();
      for (String c : roots) { String[] p = c.split(":"); q.add(p[0] + ":" + p[1]); }
      while (!q.isEmpty()) {
        String ga = q.poll();
        if (!sel.containsKey(ga) || !seen.add(ga)) continue;
        for (Dep d : pom(ga, sel.get(ga)).deps)
          if (!d.optional && d.version != null && (d.scope.isEmpty() || d.scope.equals("compile") || d.scope.equals("runtime"))
              && (d.type.isEmpty() || d.type.equals("jar") || d.type.equals("aar") || d.type.equals("bundle"))) q.add(d.ga);
      }
      return seen;
    }

    /**
     * Example: cur 1.6.0 and v 1.6.0-rc01 leave 1.6.0 in place, because an rc qualifier ranks
     * below release in cmp. Example: cur 1.6.0 and v 1.6.1 select 1.6.1.
     */
    static void bump(Map<String, String> sel, String ga, String v) {
      if (forced.containsKey(ga)) { sel.put(ga, forced.get(ga)); return; } // --force g:a:v wins, like a strict version
      String cur = sel.get(ga);
      if (cur == null || cmp(v, cur) > 0) sel.put(ga, v);
    }

    /** Makes sure the POMs (and their parents) of these g:a:v are parsed, fetching missing ones with mvn. */
    void load(List<String> gavs) throws Exception {
      // Cached coordinates and repeats are removed first. The missing POM files are then fetched
      // in one mvn call before each one is parsed.
      List<String> todo = gavs.stream().filter(g -> !poms.containsKey(g)).distinct().collect(Collectors.toList());
      if (todo.isEmpty()) return;
      List<String[]> missing = new ArrayList<>();
      for (String g : todo) { String[] p = g.split(":"); if (!Files.exists(artifact(p[0] + ":" + p[1], p[2], "pom"))) missing.add(new String[] {p[0] + ":" + p[1], p[2], "pom"}); }
      fetch(missing); // mvn also fetches parent POMs while building each model
      for (String g : todo) { String[] p = g.split(":"); poms.put(g, parse(p[0] + ":" + p[1], p[2])); }
    }

    /**
     * The chain runs from this POM up through its parents, fetching any missing parent. Properties
     * are taken from the topmost ancestor down, so nearer POMs override. dependencyManagement and
     * dependencies are merged from the whole chain, but only this POM's own dependencyManagement
     * becomes constraints or BOMs.
     */
    Pom parse(String ga, String v) throws Exception {
      // effective model, enough of it: parent chain for properties, dependencies and dependencyManagement
      List<Element> chain = new ArrayList<>();
      String cga = ga, cv = v;
      while (cga != null) {
        Path f = artifact(cga, cv, "pom");
        if (!Files.exists(f)) { fetch(List.<String[]>of(new String[] {cga, cv, "pom"})); }
        Element root = xml(f);
        chain.add(root);
        Element par = child(root, "parent");
        if (par == null) break;
        cga = text(par, "groupId") + ":" + text(par, "artifactId");
        cv = text(par, "version");
      }
      Map<String, String> props = new HashMap<>();
      for (int i = chain.size() - 1; i >= 0; i--) {
        Element props0 = child(chain.get(i), "properties");
        if (props0 != null) for (Element e : children(props0)) props.put(e.getTagName(), e.getTextContent().trim());
      }
      Element me = chain.get(0);
      // These coordinate properties replace any same-named entries from the properties sections.
      props.put("project.version", v); props.put("pom.version", v); props.put("version", v);
      props.put("project.groupId", ga.split(":")[0]); props.put("project.artifactId", ga.split(":")[1]);
      Element par = child(me, "parent");
      if (par != null) { props.put("project.parent.version", text(par, "version")); props.put("project.parent.groupId", text(par, "groupId")); }
      Pom pom = new Pom();
      pom.ga = ga; pom.version = v;
      String pk = text(me, "packaging");
      if (pk != null) pom.packaging = pk.trim();
      if (!pom.packaging.equals("aar") && !pom.packaging.equals("pom")) pom.packaging = "jar"; // bundle, jar, ...: a .jar
      Map<String, String> dm = new HashMap<>();
      for (int i = chain.size() - 1; i >= 0; i--) {
        Element dmE = child(chain.get(i), "dependencyManagement");
        Element ds = dmE == null ? null : child(dmE, "dependencies");
        if (ds == null) continue;
        for (Element d : children(ds)) {
          String dga = interp(text(d, "groupId"), props) + ":" + interp(text(d, "artifactId"), props);
          String dv = interp(text(d, "version"), props);
          if (dv == null || dv.contains("${")) continue;
          // A BOM import from an ancestor is not recorded, matching the rule above that only this
          // POM's own entries become constraints.
          if ("import".equals(text(d, "scope"))) { if (i == 0) pom.boms.add(dga + ":" + exact(dv)); continue; } // a BOM: its entries are constraints too
          dm.put(dga, exact(dv));
          if (i == 0) pom.constraints.put(dga, exact(dv));
        }
      }
      for (int i = chain.size() - 1; i >= 0; i--) {
        Element ds = child(chain.get(i), "dependencies");
        if (ds == null) continue;
        for (Element d : children(ds)) {
          Dep dep = new Dep();
          dep.ga = interp(text(d, "groupId"), props) + ":" + interp(text(d, "artifactId"), props);
          String dv = interp(text(d, "version"), props);
          // A dependency without its own version takes the merged dependencyManagement version. If
          // there is none, version stays null and the dependency is warned about and left out when
          // walked.
          if (dv == null) dv = dm.get(dep.ga);
          dep.scope = Objects.requireNonNullElse(interp(text(d, "scope"), props), "");
          dep.type = Objects.requireNonNullElse(text(d, "type"), "");
          dep.optional = "true".equals(interp(text(d, "optional"), props));
          // Dependencies with a classifier are always skipped, because artifact can only name
          // files without a classifier.
          if (text(d, "classifier") != null) { if (verbose) log("  skip classified dependency " + dep.ga + " of " + ga); continue; }
          dep.version = dv == null || dv.contains("${") ? null : exact(dv); // null: warned about if walked
          pom.deps.add(dep);
        }
      }
      return pom;
    }

    /** Fetches artifacts {ga, version, kind} into the local repository in one mvn run. */
    void fetch(List<String[]> arts) throws Exception {
      if (arts.isEmpty()) return;
      Path dir = Paths.get(req("out")).resolve("android-fetch");
      Files.createDirectories(dir);
      StringBuilder sb = new StringBuilder("<project><modelVersion>4.0.0</modelVersion>"
          + "<groupId>android.prep</groupId><artifactId>fetch</artifactId><version>1</version><packaging>pom</packaging><dependencies>\n");
      for (String[] a : arts) {
        String[] ga = a[0].split(":");
        sb.append("<dependency><groupId>").append(ga[0]).append("</groupId><artifactId>").append(ga[1]).append("</artifactId><version>")
            .append(a[1]).append("</version><type>").append(a[2]).append("</type><exclusions><exclusion><groupId>*</groupId>"
            + "<artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
      }
      sb.append("</dependencies></project>\n");
      Files.writeString(dir.resolve("pom.xml"), sb.toString());
      List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("mvn", "mvn"), "-B", "-q", "-f", dir.resolve("pom.xml").toString(),
          "-Dmaven.repo.local=" + repo, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"));
      if (Boolean.parseBoolean(opt.getOrDefault("offline", "false"))) cmd.add("-o");
      log("android-prep: fetching " + arts.size() + " artifact(s) with mvn");
      try { run(cmd, dir.resolve("mvn.log")); }
      catch (RuntimeException e) { die("fetching failed (see above). A version the registry does not serve? Pin a served one with --force g:a:v (<android.forced>)"); }
    }
  }

  static String exact(String v) {
    v = v.trim();
    // Example: "[1.6.1]" gives 1.6.1, "[1.2,2.0)" gives 1.2, and "(,2.0]" gives 2.0. The split
    // keeps empty fields, so a missing lower bound yields the last bound. Plain versions come back
    // trimmed.
    if (v.startsWith("[") || v.startsWith("(")) { // ranges: [1.2] or [1.2,1.2] -> 1.2; [a,b) -> a; (,b] -> b
      String in = v.substring(1, v.length() - 1);
      String[] p = in.split(",", -1);
      if (!p[0].trim().isEmpty()) return p[0].trim();
      return p[p.length - 1].trim();
    }
    return v;
  }

  /**
   * An unknown ${name} is kept literally. When the result still contains ${ and differs from the
   * input, it is expanded again. Example: with a="${b}" and b="1", "${a}" becomes "${b}" and then
   * "1".
   */
  static String interp(String s, Map<String, String> props) {
    if (s == null) return null;
    Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(props.getOrDefault(m.group(1), m.group())));
    m.appendTail(sb);
    String r = sb.toString().trim();
    return r.equals(s.trim()) || !r.contains("${") ? r : interp(r, props);
  }

  /** Maven-like version order: numbers numerically, alpha < beta < milestone < rc < snapshot < release. */
  static int cmp(String a, String b) {
    List<Object> x = tok(a), y = tok(b);
    for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
      Object p = i < x.size() ? x.get(i) : null, q = i < y.size() ? y.get(i) : null;
      int c = cmpTok(p, q);
      if (c != 0) return c;
    }
    return 0;
  }
  static List<Object> tok(String v) {
    List<Object> r = new ArrayList<>();
    Matcher m = Pattern.compile("\\d+|[a-zA-Z]+").matcher(v);
    while (m.find()) { String t = m.group(); r.add(Character.isDigit(t.charAt(0)) ? (Object) new java.math.BigInteger(t) : t.toLowerCase()); }
    return r;
  }
  /**
   * Unknown qualifiers rank 7, above a release. Within a rank, words compare alphabetically.
   */
  static int rank(String q) {
    switch (q) { case "alpha": case "a": return 1; case "beta": case "b": return 2; case "milestone": case "m": return 3;
      case "rc": case "cr": return 4; case "snapshot": return 5; case "ga": case "final": case "release": return 6; default: return 7; }
  }
  static int cmpTok(Object p, Object q) {
    if (p == null && q == null) return 0;
    // An absent token against a number equals 0 and is smaller than anything else. Against a
    // qualifier ranked below release, absent is greater, so 1.0-rc1 < 1.0. Against a release word
    // or an unknown word, absent is smaller. A number always beats a word.
    if (p == null) return q instanceof String ? (rank((String) q) < 6 ? 1 : -1) : (((java.math.BigInteger) q).signum() == 0 ? 0 : -1);
    if (q == null) return -cmpTok(q, p);
    if (p instanceof java.math.BigInteger && q instanceof java.math.BigInteger) return ((java.math.BigInteger) p).compareTo((java.math.BigInteger) q);
    if (p instanceof java.math.BigInteger) return 1;
    if (q instanceof java.math.BigInteger) return -1;
    int c = Integer.compare(rank((String) p), rank((String) q));
    return c != 0 ? c : ((String) p).compareTo((String) q);
  }

  // ======================================================================= resources
  /** Attribute names that the framework-res.apk given to aapt defines. */
  static Set<String> frameworkAttrs(String aapt, String framework, Path work) throws Exception {
    Path dump = work.resolve("framework-dump.txt");
    run(List.of(aapt, "dump", "resources", framework), dump);
    Set<String> r = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+)").matcher(Files.readString(dump));
    while (m.find()) r.add(m.group(1));
    Files.delete(dump);
    return r;
  }

  /**
   * aapt v1 (Android 10) and its framework-res.apk (API 29) do not know some things that AGP's aapt2
   * accepts in library res/: rewrite or drop them, and note what was done in slog.
   */
  static void sanitizeRes(List<Path> resDirs, Set<String> fwAttrs, Map<String, Set<String>> dropped, StringBuilder slog) throws Exception {
    int api = Integer.parseInt(opt.getOrDefault("framework-api", "29"));
    Map<String, String> macros = new HashMap<>();
    Pattern macroDef = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    List<Path> xmls = new ArrayList<>();
    for (Path res : resDirs) {
      List<Path> dirs;
      try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
      for (Path d : dirs) {
        // qualifiers newer than the framework aapt links against (e.g. values-v31 with @android:color/system_*):
        // at run time the next lower qualifier is used instead
        Matcher m = Pattern.compile("-v(\\d+)(?=-|$)").matcher(d.getFileName().toString());
        if (m.find() && Integer.parseInt(m.group(1)) > api) { deleteTree(d); slog.append("dropped dir ").append(d).append('\n'); continue; }
        try (Stream<Path> s = Files.list(d)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add); }
      }
    }
    // <macro> definitions (aapt2 only): collect, remove, and expand @macro/ references below
    for (Path f : xmls) {
      // Macros are only defined in values directories. One map serves all libraries, so a later
      // definition of the same name replaces an earlier one.
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      String x = Files.readString(f);
      if (!x.contains("<macro")) continue;
      Matcher m = macroDef.matcher(x);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
      Files.writeString(f, macroDef.matcher(x).replaceAll(""));
    }
    if (!macros.isEmpty()) slog.append("expanded ").append(macros.size()).append(" <macro>s\n");
    Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    Pattern fwAttrUse = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    Pattern fwItem = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
    Pattern styleable = Pattern.compile("(<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    Pattern styleableFwAttr = Pattern.compile("\\s*<attr\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    for (Path f : xmls) {
      String x = Files.readString(f), y = x;
      // Up to five passes expand nested macros. A reference to an unknown macro stays unchanged.
      for (int i = 0; i < 5 && y.contains("@macro/"); i++) { // macros may refer to macros
        Matcher m = macroRef.matcher(y);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        y = sb.toString();
      }
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      if (!values) {
        // framework attributes newer than API 29 (e.g. android:lStar in color state lists): drop the attribute
        y = replaceUnknown(y, fwAttrUse, fwAttrs, f, slog);
        // aapt2 allows forward references to ids declared later in the file; aapt v1 wants @+id
        y = y.replace("\"@id/", "\"@+id/");
      } else {
        // <id name="x"/> (aapt2 form) -> <item type="id" name="x"/>
        y = y.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
             .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // aapt v1 takes a fraction in a dimen only as <item type="dimen" format="fraction">
        y = y.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // a format on a framework attribute inside declare-styleable reads as a redefinition to aapt v1
        y = y.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "$1$2")
             .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // style items for framework attributes newer than API 29: drop them
        y = replaceUnknown(y, fwItem, fwAttrs, f, slog);
        // styleable entries for framework attributes newer than API 29: drop now, put back into R later
        Matcher m = styleable.matcher(y);
        // Within each declare-styleable, only <attr name="android:X"> entries with an X the
        // framework lacks are removed and recorded in dropped. restoreFrameworkAttrs later puts
        // them back into R with their real ids.
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          String body = m.group(3);
          Matcher a = styleableFwAttr.matcher(body);
          StringBuilder bb = new StringBuilder();
          while (a.find()) {
            // A skipped match is not replaced, so the next appendReplacement or appendTail copies
            // it unchanged.
            if (fwAttrs.contains(a.group(1))) continue;
            dropped.computeIfAbsent(m.group(2), k -> new TreeSet<>()).add(a.group(1));
            slog.append("styleable ").append(m.group(2)).append(": android:").append(a.group(1)).append(" (restored in R)\n");
            a.appendReplacement(bb, "");
          }
          a.appendTail(bb);
          // quoteReplacement is needed because the text may hold $ or \, which appendReplacement
          // would otherwise read as group references.
          m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + bb + m.group(4)));
        }
        m.appendTail(sb);
        y = sb.toString();
      }
      if (!y.equals(x)) Files.writeString(f, y);
    }
  }

  /**
   * Group 1 must be the framework attribute name. Only unknown names are replaced with nothing,
   * and everything else is copied through unchanged.
   */
  static String replaceUnknown(String y, Pattern p, Set<String> known, Path f, StringBuilder slog) {
    Matcher m = p.matcher(y);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      if (known.contains(m.group(1))) continue;
      slog.append(f).append(": dropped android:").append(m.group(1)).append('\n');
      m.appendReplacement(sb, "");
    }
    m.appendTail(sb);
    return sb.toString();
  }

  // ---- R.txt: "int <type> <name> <value>" and "int[] styleable <name> { a, b, ... }"
  static List<String[]> readRtxt(Path f) throws IOException {
    List<String[]> r = new ArrayList<>();
    for (String line : Files.readAllLines(f)) {
      if (line.isBlank()) continue;
      // The line is split into at most four fields, so an array body stays whole in p[3]. Example:
      // "int[] styleable Foo { 0x7f010001, 0x7f010002 }" gives int[], styleable, Foo and "{
      // 0x7f010001, 0x7f010002 }".
      String[] p = line.trim().split(" ", 4);
      r.add(p);
    }
    return r;
  }

  /**
   * Only class path entries whose path contains "android-all" are searched. The class is loaded in
   * a separate loader without running its initializer, and each static field is read by attribute
   * name. Names without a field are left out, and restoreFrameworkAttrs warns about them.
   */
  static Map<String, Integer> androidAttrIds(String cp, Map<String, Set<String>> dropped) throws Exception {
    Map<String, Integer> ids = new HashMap<>();
    for (String e : cp.split(File.pathSeparator)) {
      if (!e.contains("android-all")) continue;
      // The null parent keeps the lookup from finding any android.R on the tool's own class path.
      try (java.net.URLClassLoader l = new java.net.URLClassLoader(new java.net.URL[] {Paths.get(e).toUri().toURL()}, null)) {
        Class<?> attr = Class.forName("android.R$attr", false, l);
        for (Set<String> names : dropped.values())
          for (String n : names) { try { ids.put(n, attr.getField(n).getInt(null)); } catch (NoSuchFieldException x) { /* left out */ } }
      }
    }
    return ids;
  }

  /** Puts framework attrs that aapt v1 could not know back into their styleables, in id order, and re-indexes. */
  static void restoreFrameworkAttrs(List<String[]> rtxt, Map<String, Set<String>> dropped, Map<String, Integer> ids, StringBuilder slog) {
    for (int i = 0; i < rtxt.size(); i++) {
      String[] p = rtxt.get(i);
      if (!p[0].equals("int[]") || !dropped.containsKey(p[2])) continue;
      String name = p[2];
      String body = p[3].replaceAll("[{}\\s]", "");
      List<Integer> arr = new ArrayList<>();
      for (String v : body.split(",")) if (!v.isEmpty()) arr.add(Integer.decode(v));
      // the index lines of this styleable follow its array line
      List<Integer> idx = new ArrayList<>();
      for (int j = i + 1; j < rtxt.size() && rtxt.get(j)[0].equals("int") && rtxt.get(j)[1].equals("styleable")
          && rtxt.get(j)[2].startsWith(name + "_"); j++) idx.add(j);
      List<Object[]> entries = new ArrayList<>(); // {id, field}
      for (int j : idx) entries.add(new Object[] {arr.get(Integer.parseInt(rtxt.get(j)[3])), rtxt.get(j)[2]});
      for (String a : dropped.get(name)) {
        Integer id = ids.get(a);
        if (id == null) { slog.append("WARNING: no id for android:").append(a).append('\n'); continue; }
        entries.add(new Object[] {id, name + "_android_" + a});
      }
      // The sort is unsigned so ids with the high bit set still sort after lower ids. Framework
      // ids then come before library and app ids.
      entries.sort((x, y) -> Integer.compareUnsigned((Integer) x[0], (Integer) y[0]));
      StringBuilder nb = new StringBuilder("{ ");
      for (int k = 0; k < entries.size(); k++) nb.append(k == 0 ? "" : ", ").append(String.format("0x%08x", (Integer) entries.get(k)[0]));
      p[3] = nb.append(" }").toString();
      List<String[]> lines = new ArrayList<>();
      for (int k = 0; k < entries.size(); k++) lines.add(new String[] {"int", "styleable", (String) entries.get(k)[1], String.valueOf(k)});
      // Lines are removed from the highest index down, so the earlier indices stay valid. The new
      // lines are inserted right after the array line, and the outer loop then skips them because
      // they are not int[] lines.
      for (int k = idx.size() - 1; k >= 0; k--) rtxt.remove((int) idx.get(k));
      rtxt.addAll(i + 1, lines);
      slog.append("R: styleable ").append(name).append(" now ").append(p[3]).append('\n');
    }
  }

  /**
   * One nested class is made per resource type, in order of first appearance in R.txt. Array
   * bodies are copied as Java array initializers, and scalar values are copied as written.
   */
  static void writeR(Path srcRoot, String pkg, List<String[]> rtxt) throws IOException {
    Map<String, StringBuilder> byType = new LinkedHashMap<>();
    for (String[] p : rtxt) {
      StringBuilder b = byType.computeIfAbsent(p[1], k -> new StringBuilder());
      if (p[0].equals("int[]")) b.append("    public static final int[] ").append(p[2]).append(" = ").append(p[3]).append(";\n");
      else b.append("    public static final int ").append(p[2]).append(" = ").append(p[3]).append(";\n");
    }
    StringBuilder sb = new StringBuilder("// generated by tools/AndroidPrep.java from aapt's R.txt\npackage ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> e : byType.entrySet())
      sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n")
          .append(e.getValue()).append("  }\n");
    sb.append("}\n");
    Path f = srcRoot.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
  }

  static String manifestPackage(Path manifest) throws Exception {
    if (!Files.exists(manifest)) return null;
    String p = xml(manifest).getAttribute("package");
    // The DOM returns an empty string for a missing attribute, so a manifest without a package
    // attribute also gives null.
    return p.isEmpty() ? null : p;
  }

  /**
   * For every app layout, package kotlinx.android.synthetic.main.NAME gets extension properties on
   * Activity, Dialog and androidx Fragment, and package ...NAME.view gets them on View, one per android:id,
   * typed by the view's tag (ids of <include>d layouts too), all backed by findViewById.
   * (The kotlin-android-extensions compiler plugin does not exist for Kotlin 2.x.) Only layouts that the
   * sources import get shims: a layout's views may be of classes that are not in the build yet.
   */
  static void writeSyntheticShims(Path res, String rPkg, Path outDir, Path sources) throws Exception {
    deleteTree(outDir);
    Set<String> imported = new HashSet<>();
    if (Files.isDirectory(sources)) try (Stream<Path> s = Files.walk(sources)) {
      for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".kt"))::iterator) {
        Matcher m = Pattern.compile("import\\s+kotlinx\\.android\\.synthetic\\.main\\.(\\w+)").matcher(Files.readString(f));
        while (m.find()) imported.add(m.group(1));
      }
    }
    Map<String, Path> layouts = new TreeMap<>();
    if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) {
      for (Path d : (Iterable<Path>) s.filter(p -> p.getFileName().toString().startsWith("layout"))::iterator)
        try (Stream<Path> t = Files.list(d)) { t.filter(p -> p.toString().endsWith(".xml")).forEach(p -> layouts.putIfAbsent(p.getFileName().toString().replace(".xml", ""), p)); }
    }
    Set<String> views = Set.of("View", "ViewStub", "SurfaceView", "TextureView", "ViewGroup");
    for (String name : layouts.keySet()) {
      if (Files.isDirectory(sources) && !imported.contains(name)) continue;
      Map<String, String> ids = new TreeMap<>();
      collectIds(layouts, name, ids, new HashSet<>(), views);
      // A layout without any ids produces no files.
      if (ids.isEmpty()) continue;
      StringBuilder a = new StringBuilder(), v = new StringBuilder();
      String hdr = "// generated by tools/AndroidPrep.java: stands in for kotlin-android-extensions\n@file:Suppress(\"unused\", \"NOTHING_TO_INLINE\", \"USELESS_CAST\")\npackage kotlinx.android.synthetic.main." + name;
      a.append(hdr).append("\n\nimport ").append(rPkg).append(".R\n\n");
      v.append(hdr).append(".view\n\nimport ").append(rPkg).append(".R\n\n");
      for (Map.Entry<String, String> e : ids.entrySet()) {
        String id = e.getKey(), t = e.getValue();
        // An id that is not a plain Kotlin identifier is wrapped in backticks.
        String prop = id.matches("[A-Za-z_][A-Za-z0-9_]*") ? id : "`" + id + "`";
        a.append("inline val android.app.Activity.").append(prop).append(": ").append(t).append(" get() = findViewById<").append(t).append(">(R.id.").append(id).append(")\n");
        a.append("inline val android.app.Dialog.").append(prop).append(": ").append(t).append(" get() = findViewById<").append(t).append(">(R.id.").append(id).append(")\n");
        // requireView makes the Fragment property usable only while the fragment has a view.
        a.append("inline val androidx.fragment.app.Fragment.").append(prop).append(": ").append(t).append(" get() = requireView().findViewById<").append(t).append(">(R.id.").append(id).append(")\n");
        v.append("inline val android.view.View.").append(prop).append(": ").append(t).append(" get() = findViewById<").append(t).append(">(R.id.").append(id).append(")\n");
      }
      Path dir = outDir.resolve("kotlinx/android/synthetic/main/" + name);
      Files.createDirectories(dir.resolve("view"));
      Files.writeString(dir.resolve("Synthetic.kt"), a.toString());
      Files.writeString(dir.resolve("view/Synthetic.kt"), v.toString());
    }
  }

  /**
   * seen stops include cycles and repeats. Includes of layouts not in the map, such as library
   * layouts, add nothing. The include element's own id is recorded too. If one id is found on
   * views of different types, it falls back to android.view.View.
   */
  static void collectIds(Map<String, Path> layouts, String name, Map<String, String> ids, Set<String> seen, Set<String> views) throws Exception {
    if (!seen.add(name) || !layouts.containsKey(name)) return;
    Deque<Element> q = new ArrayDeque<>(List.of(xml(layouts.get(name))));
    while (!q.isEmpty()) {
      Element e = q.poll();
      q.addAll(children(e));
      String tag = e.getTagName();
      if (tag.equals("include")) {
        // Example: layout="@layout/row" follows the layout named row.
        String l = e.getAttribute("layout").replace("@layout/", "");
        collectIds(layouts, l, ids, seen, views);
      }
      String id = e.getAttribute("android:id");
      if (!id.startsWith("@+id/") && !id.startsWith("@id/")) continue;
      id = id.substring(id.indexOf('/') + 1);
      String type;
      if (tag.equals("include") || tag.equals("merge") || tag.equals("fragment") || tag.equals("requestFocus")) type = "android.view.View";
      else if (tag.equals("view")) type = e.getAttribute("class").isEmpty() ? "android.view.View" : e.getAttribute("class").replace('$', '.');
      else if (tag.contains(".")) type = tag.replace('$', '.');
      else if (views.contains(tag)) type = "android.view." + tag;
      else if (tag.equals("WebView")) type = "android.webkit.WebView";
      else type = "android.widget." + tag;
      String prev = ids.putIfAbsent(id, type);
      if (prev != null && !prev.equals(type)) ids.put(id, "android.view.View"); // same id, different views
    }
  }

  // ======================================================================= helpers
  static Map<String, String> providedByMaven(String cp) {
    Map<String, String> m = new HashMap<>();
    for (String e : cp.split(File.pathSeparator)) {
      if (e.isBlank()) continue;
      Path p = Paths.get(e).toAbsolutePath().normalize();
      if (!p.startsWith(repo.toAbsolutePath().normalize())) continue;
      Path rel = repo.toAbsolutePath().normalize().relativize(p);
      int n = rel.getNameCount();
      if (n < 4) continue;
      String g = rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.');
      m.put(g + ":" + rel.getName(n - 3), rel.getName(n - 2).toString());
    }
    return m;
  }

  /**
   * Example: androidx.core:core, 1.6.0, aar gives repo/androidx/core/core/1.6.0/core-1.6.0.aar.
   */
  static Path artifact(String ga, String v, String ext) {
    String[] p = ga.split(":");
    return repo.resolve(p[0].replace('.', '/')).resolve(p[1]).resolve(v).resolve(p[1] + "-" + v + "." + ext);
  }

  /**
   * Entries are never overwritten: the first library written, which is the nearest in
   * breadth-first order, keeps the file, and a repeated class is recorded in duplicates. The jar
   * manifest, signature files, module-info, multi-release entries, .knm files and entries under an
   * all-letter directory ending in Main/ are not copied.
   */
  static void unpackJar(byte[] jar, Path dest) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(jar))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("[A-Za-z]+Main/.*") || n.endsWith(".knm") || n.startsWith("META-INF/versions/") || n.equals("META-INF/MANIFEST.MF")
            || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
        Path t = dest.resolve(n).normalize();
        // Entries whose normalized path would leave dest are skipped.
        if (!t.startsWith(dest)) continue;
        if (Files.exists(t)) { if (n.endsWith(".class")) duplicates.add(n); continue; } // first (nearest) wins
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        written.computeIfAbsent(dest, k -> new ArrayList<>()).add(n);
      }
    }
  }

  static List<String> coords(String s) {
    // Entries may be separated by commas or whitespace. Example: "a:b:1, c:d:2" gives two entries,
    // and an empty string gives none.
    return Arrays.stream(s.split("[\\s,]+")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
  }

  static void fingerprint(Path p, StringBuilder sb) throws IOException {
    // A missing path still adds a line, so its appearing or disappearing changes the hash. An edit
    // that keeps both size and modification time goes unnoticed.
    if (!Files.exists(p)) { sb.append(p).append(" -\n"); return; }
    Files.walkFileTree(p, new SimpleFileVisitor<>() {
      @Override public FileVisitResult visitFile(Path f, BasicFileAttributes a) {
        sb.append(f).append(' ').append(a.size()).append(' ').append(a.lastModifiedTime().toMillis()).append('\n');
        return FileVisitResult.CONTINUE;
      }
    });
  }

  static String sha1(String s) throws Exception {
    byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
    StringBuilder sb = new StringBuilder();
    for (byte b : d) sb.append(String.format("%02x", b));
    return sb.toString();
  }

  /**
   * stdout and stderr go together into the log file. On a non-zero exit, the log and the command
   * are printed and a RuntimeException is thrown, which fetch or main turns into an error exit.
   */
  static void run(List<String> cmd, Path logFile) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(logFile.toFile()).start();
    int rc = p.waitFor();
    String out = Files.readString(logFile);
    if (rc != 0) { System.err.println(out); System.err.println("android-prep: command failed (" + rc + "): " + String.join(" ", cmd)); throw new RuntimeException("rc " + rc); }
    if (verbose && !out.isBlank()) System.err.println(out);
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Deleting paths in reverse order removes children before their directories.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static Element xml(Path f) throws Exception {
    DocumentBuilderFactory f0 = DocumentBuilderFactory.newInstance();
    // With namespaces off, attributes are read by their literal names, such as "android:id".
    f0.setNamespaceAware(false);
    return f0.newDocumentBuilder().parse(f.toFile()).getDocumentElement();
  }
  static Element child(Element e, String name) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).getTagName().equals(name)) return (Element) n;
    return null;
  }
  static List<Element> children(Element e) {
    List<Element> r = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
    return r;
  }
  static String text(Element e, String name) { Element c = child(e, name); return c == null ? null : c.getTextContent().trim(); }

  /**
   * die exits the process, so null is never returned.
   */
  static String req(String k) { String v = opt.get(k); if (v == null) die("missing --" + k); return v; }
  static void log(String s) { System.out.println(s); }
  static Set<String> warned = new HashSet<>();
  /**
   * Each distinct warning is printed only once per run.
   */
  static void warn(String s) { if (warned.add(s)) System.out.println("android-prep: WARNING: " + s); }
  static void die(String s) { System.err.println("android-prep: ERROR: " + s); System.exit(1); }
}
