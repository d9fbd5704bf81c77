// Build step, run by Maven in generate-sources: java build/AndroidResources.java <basedir> <framework-res.apk>
// Unpacks the AARs' classes onto the class paths, links src/main/res with the AARs' resources through
// Debian's aapt v1 into target/app.ap_, keeps the ids of the committed R classes, and writes each AAR's R class.
// aapt v1 wants attr as resource type 0x01, while the committed R has anim there and attr at 0x03: it links with
// the two swapped, and the linked package is then rewritten to swap them back.
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All state is the two static paths that main sets first; swappedAppRes and main resolve
 * everything under them, so the helpers that read base or target must not run before main has set
 * them.
 */
public class AndroidResources {
    /**
     * Packages whose R classes are committed source: no R class is generated for them, and
     * checkCommitted instead compares the committed files with the ids aapt linked.
     */
    static final Set<String> COMMITTED = Set.of("eu.beltedex.vaocontainers", "androidx.cardview");
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Path.of(args[0]);
        target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        // Each run unpacks every AAR fresh, so no res folder, R.txt or manifest from an earlier
        // run stays behind.
        deleteTree(aarDir);
        List<Path> mainAars = list(target.resolve("aars/main"));
        // AARs that are in both sets are skipped for test-classes here and have their classes
        // unpacked into classes in the loop below.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        for (Path aar : list(target.resolve("aars/test")))
            if (!mainNames.contains(aar.getFileName().toString())) unpackClasses(aar, target.resolve("test-classes"));

        // The app's own resource copy is the first -S folder, and each AAR's res is appended after
        // it as a further -S; aapt takes the first match from left to right, and
        // --auto-add-overlay lets the later folders add resources the first one lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", swappedAppRes().toString()));
        // Maps package name to that AAR's R.txt; the TreeMap makes the R classes be written in
        // package-name order.
        Map<String, Path> symbols = new TreeMap<>();
        for (Path aar : mainAars) {
            unpackClasses(aar, target.resolve("classes"));
            // Each AAR gets its own folder named after the file without ".aar", so foo.aar unpacks
            // into target/aar/foo.
            Path dir = aarDir.resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(aar, dir, name -> name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml"));
            if (Files.isDirectory(dir.resolve("res"))) {
                // Only the extracted copy is rewritten; the AAR itself is left untouched.
                fixResources(dir.resolve("res"));
                command.addAll(List.of("-S", dir.resolve("res").toString()));
            }
            // The first package="…" in the AAR's manifest names the package its R class belongs
            // to.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // A package is kept only if its manifest names one, it has an R.txt and it is not
            // committed; a later AAR with the same package replaces the earlier entry.
            if (m.find() && Files.exists(dir.resolve("R.txt")) && !COMMITTED.contains(m.group(1))) symbols.put(m.group(1), dir.resolve("R.txt"));
        }
        Path gen = target.resolve("aapt-gen");
        Files.createDirectories(gen);
        Path apk = target.resolve("app.ap_");
        // -I links against the framework package given as the second argument; -J writes R.java
        // and --output-text-symbols writes R.txt, both into aapt-gen, and that R.txt is read
        // below.
        command.addAll(List.of("-I", args[1], "-F", apk.toString(), "-J", gen.toString(), "--output-text-symbols", gen.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // aapt's output goes to this process's console through inheritIO, and a non-zero exit
        // stops the build before anything reads its output.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The swap back must happen before the package is used, since aapt linked with attr and
        // anim exchanged.
        swapApk(apk);

        Map<String, String> linked = new HashMap<>();
        for (String line : Files.readAllLines(gen.resolve("R.txt"))) {
            // R.txt lines read "type class name value"; the limit of 4 keeps an int[] value such
            // as "{ 0x7f010000, 0x7f010001 }" whole in the last field.
            String[] p = line.split(" ", 4);
            // Values are swapped back like the table: "int attr foo 0x7f010000" is stored under
            // "attr foo" as "0x7f030000".
            linked.put(p[1] + " " + p[2], swapText(p[3]));
        }
        checkCommitted(base.resolve("src/main/java/eu/beltedex/vaocontainers/R.java"), linked);
        checkCommitted(base.resolve("src/main/java/androidx/cardview/R.java"), linked);
        Path rOut = target.resolve("generated-sources/r");
        // Clearing the output first means a package whose AAR is gone loses its R class.
        deleteTree(rOut);
        for (Map.Entry<String, Path> e : symbols.entrySet()) writeR(e.getKey(), e.getValue(), linked, rOut);
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder counts as no AARs, so a build without test AARs still runs.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the order of the -S folders and of the class overwrites from one run
            // to the next.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists each path after everything under it, so every directory is
            // already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void unzip(Path zip, Path dir, Predicate<String> filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries, names the filter rejects, and any name containing ".." are
                // skipped.
                if (e.isDirectory() || !filter.test(e.getName()) || e.getName().contains("..")) continue;
                Path out = dir.resolve(e.getName());
                // Parents are created per file because a zip need not hold entries for its
                // directories.
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** classes.jar and libs/*.jar of an AAR, unpacked into a class folder. */
    static void unpackClasses(Path aar, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // Only classes.jar and jars lying directly in libs/ are taken; jars in deeper
                // folders are ignored.
                if (!e.getName().equals("classes.jar") && !e.getName().matches("libs/[^/]+\\.jar")) continue;
                try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                    for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                        if (!c.getName().endsWith(".class")) continue;
                        // Same-named classes from later jars or AARs overwrite earlier ones.
                        Path out = classes.resolve(c.getName());
                        Files.createDirectories(out.getParent());
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** Rewrites the XML that aapt v1 rejects in an AAR's resources (copies under target/). */
    static void fixResources(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(p), fixed;
                // Files in values and its qualified variants, such as values-v21, get the value
                // rewrites; every other XML only has its id references changed.
                if (p.getParent().getFileName().toString().startsWith("values")) {
                    // <id name="x"/> becomes <item type="id" name="x"/>, and format is dropped
                    // from declarations of android: attrs, whichever of the two attributes comes
                    // first.
                    fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                            .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
                } else {
                    // "@id/x becomes "@+id/x, so the id is declared where it is used.
                    fixed = text.replace("\"@id/", "\"@+id/");
                }
                // Unchanged files are not written again.
                if (!fixed.equals(text)) Files.writeString(p, fixed);
            }
        }
    }

    /** A copy of src/main/res whose public.xml gives aapt attr as type 0x01 and anim as 0x03. */
    static Path swappedAppRes() throws IOException {
        Path src = base.resolve("src/main/res"), copy = target.resolve("app-res");
        deleteTree(copy);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.collect(Collectors.toList())) {
                // Files.walk lists each directory before its contents, so the directory is created
                // before any file is copied into it.
                Path out = copy.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else if (p.getFileName().toString().equals("public.xml")) Files.writeString(out, swapText(Files.readString(p)));
                else Files.copy(p, out);
            }
        }
        return copy;
    }

    static int swap(int id) {
        // Only ids of the app package 0x7f are touched; framework ids such as 0x0101xxxx pass
        // through unchanged.
        if (id >>> 24 != 0x7f) return id;
        int type = (id >> 16) & 0xff;
        // 0x7f010004 becomes 0x7f030004 and 0x7f030004 becomes 0x7f010004, while other types are
        // kept; the swap is its own inverse, so one function serves both directions.
        return type == 1 ? (id & 0xff00ffff) | 0x30000 : type == 3 ? (id & 0xff00ffff) | 0x10000 : id;
    }

    static String swapText(String text) {
        // This matches a literal of type 0x01 or 0x03 with its four entry digits; each match is
        // replaced by the swapped id written as eight lowercase hex digits.
        Matcher m = Pattern.compile("0x7f0[13][0-9a-fA-F]{4}").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, String.format("0x%08x", swap(Integer.parseUnsignedInt(m.group().substring(2), 16))));
        return m.appendTail(out).toString();
    }

    /** Swaps types 0x01 and 0x03 back in resources.arsc and in every compiled XML of the linked package. */
    static void swapApk(Path apk) throws IOException {
        // Every entry is read into memory, in its original order, before the output stream
        // truncates the same file.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) entries.put(e.getName(), zip.getInputStream(e).readAllBytes());
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                // The buffer wraps the entry's own array, so the in-place swaps change the bytes
                // that are written below; the resource format is little-endian.
                ByteBuffer b = ByteBuffer.wrap(e.getValue()).order(ByteOrder.LITTLE_ENDIAN);
                // Compiled XML is recognised by the 0x0003 chunk type at its start, so plain-text
                // XML in the package is copied as it is.
                if (e.getKey().equals("resources.arsc")) swapTable(b);
                else if (e.getKey().endsWith(".xml") && b.remaining() > 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry entry = new ZipEntry(e.getKey());
                // resources.arsc is stored uncompressed; ZipOutputStream needs the size and CRC of
                // a STORED entry before putNextEntry, and the CRC is taken over the array after
                // swapTable has changed it.
                if (e.getKey().equals("resources.arsc")) {
                    CRC32 crc = new CRC32();
                    crc.update(e.getValue());
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(e.getValue().length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(e.getValue());
                out.closeEntry();
            }
        }
    }

    static void swapValue(ByteBuffer b, int at) {
        // In a Res_value the data type is the byte at +3 and the data is at +4; only reference,
        // attribute, dynamic-reference and dynamic-attribute values (types 1, 2, 7 and 8) hold
        // resource ids.
        int type = b.get(at + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(at + 4, swap(b.getInt(at + 4)));
    }

    static void swapXml(ByteBuffer b) {
        // Chunks start after the file header, and each step moves forward by the current chunk's
        // size.
        for (int at = b.getShort(2) & 0xffff; at < b.limit(); at += b.getInt(at + 4)) {
            int type = b.getShort(at) & 0xffff, header = b.getShort(at + 2) & 0xffff, size = b.getInt(at + 4);
            if (type == 0x0180) {
                // The resource map holds one attribute id per attribute name, and every one of
                // them is swapped.
                for (int i = at + header; i < at + size; i += 4) b.putInt(i, swap(b.getInt(i)));
            } else if (type == 0x0102) {
                int ext = at + header;
                // The attribute extension follows the node header: attributeStart, attributeSize
                // and attributeCount are at +8, +10 and +12, and each attribute's typed value is
                // at +12 within it.
                int start = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) swapValue(b, ext + start + i * attrSize + 12);
            } else if (type == 0x0104) {
                // A CDATA node's typed value follows its 4-byte string reference.
                swapValue(b, at + header + 4);
            }
        }
    }

    static void swapTable(ByteBuffer b) {
        for (int at = b.getShort(2) & 0xffff; at < b.limit(); at += b.getInt(at + 4)) {
            // Only top-level package chunks are walked; the global string pool and any other chunk
            // are skipped.
            if ((b.getShort(at) & 0xffff) != 0x0200) continue;
            // The package's typeStrings offset follows its 4-byte id and its 256-byte name.
            int pkgEnd = at + b.getInt(at + 4), typeStrings = at + b.getInt(at + 8 + 4 + 256);
            for (int c = at + (b.getShort(at + 2) & 0xffff); c < pkgEnd; c += b.getInt(c + 4)) {
                int type = b.getShort(c) & 0xffff, header = b.getShort(c + 2) & 0xffff;
                // Type names are indexed by type id minus one, so exchanging the first and third
                // string offsets exchanges the names of types 1 and 3.
                if (type == 0x0001 && c == typeStrings) {
                    int first = b.getInt(c + header);
                    b.putInt(c + header, b.getInt(c + header + 8));
                    b.putInt(c + header + 8, first);
                } else if (type == 0x0202) {
                    // The type id byte goes through the full-id swap: 0x01 gives 0x7f010000, then
                    // 0x7f030000, then 0x7f03 after the shift, and the byte cast keeps 0x03.
                    b.put(c + 8, (byte) (swap(0x7f000000 | (b.get(c + 8) & 0xff) << 16) >> 16));
                } else if (type == 0x0201) {
                    b.put(c + 8, (byte) (swap(0x7f000000 | (b.get(c + 8) & 0xff) << 16) >> 16));
                    // entryCount is at +12 and entriesStart at +16, relative to the chunk.
                    int count = b.getInt(c + 12), entries = c + b.getInt(c + 16);
                    for (int i = 0; i < count; i++) {
                        // The uint32 offsets array follows the type chunk's header, one offset per
                        // entry.
                        int offset = b.getInt(c + header + i * 4);
                        // -1 marks an entry this configuration does not define.
                        if (offset == -1) continue;
                        int e = entries + offset, entrySize = b.getShort(e) & 0xffff;
                        // Without the complex flag (1), the entry's single Res_value follows its
                        // header directly.
                        if ((b.getShort(e + 2) & 1) == 0) {
                            swapValue(b, e + entrySize);
                            continue;
                        }
                        // A complex entry's parent id is at +8 and its map count at +12.
                        b.putInt(e + 8, swap(b.getInt(e + 8)));
                        for (int m = 0, n = b.getInt(e + 12); m < n; m++) {
                            // Each map is 12 bytes: the attribute id, then its Res_value.
                            int map = e + entrySize + m * 12;
                            b.putInt(map, swap(b.getInt(map)));
                            swapValue(b, map + 4);
                        }
                    }
                }
            }
        }
    }

    /** Fails the build when a field of a committed R class differs from the linked table. */
    static void checkCommitted(Path rJava, Map<String, String> linked) throws IOException {
        // Holds the inner class named by the last "class X {" line, which is paired with each
        // field name to build the lookup key.
        String type = null;
        List<String> wrong = new ArrayList<>();
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("public static final int (\\w+) = (\\w+);").matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && linked.containsKey(type + " " + f.group(1))) {
                // Integer.decode reads 0x literals; app ids stay below 0x80000000, so they fit in
                // an int.
                int want = Integer.decode(f.group(2)), got = Integer.decode(linked.get(type + " " + f.group(1)));
                if (want != got) wrong.add(type + "." + f.group(1) + String.format(" 0x%08x, linked 0x%08x", want, got));
            }
        }
        // All mismatches are collected and reported together in a single failure.
        if (!wrong.isEmpty()) throw new IllegalStateException(rJava + " differs from the linked table:\n" + String.join("\n", wrong));
    }

    /** The R class of one AAR package: the symbols its R.txt lists, with the ids of the linked table. */
    static void writeR(String pkg, Path rTxt, Map<String, String> linked, Path out) throws IOException {
        // A TreeMap puts the inner classes in alphabetical order, while fields keep their R.txt
        // order.
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            // Lines with fewer than four fields, such as blank ones, are skipped.
            if (p.length < 4) continue;
            String value = linked.get(p[1] + " " + p[2]);
            // Symbols of the AAR that aapt did not link are left out of its R class.
            if (value == null) continue;
            // An int[] value "{ 0x…, 0x… }" is written as "new int[]{ 0x…, 0x… }", and int values
            // are written as they are.
            classes.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("        public static final ").append(p[0]).append(' ').append(p[2]).append(" = ")
                    .append(p[0].equals("int[]") ? "new int[]" + value : value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        classes.forEach((type, body) -> java.append("    public static final class ").append(type).append(" {\n").append(body).append("    }\n"));
        // The package's dots become directories under the output root, giving e.g. a/b/R.java.
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n").toString(), StandardCharsets.UTF_8);
    }
}
