// Build step (run by the pom): Maven puts no AAR on a class path, so each AAR in <aars> gets its
// classes.jar unpacked into <classes> and its R class written from R.txt into <sources>. R.txt
// holds 0x0 for every id: each type and name gets one unique 0x7f... id across all packages.
// Usage: java tools/Aars.java <aars> <classes> <sources>

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Turns a folder of AARs into a class folder and R sources for an ordinary Java build. main lists
 * the AARs in sorted order and, for each one, hands its classes.jar to unpack and its package and
 * R.txt to writeR. The three static maps live across every writeR call, so id numbering carries on
 * from one AAR to the next. That makes each type/name pair get one id no matter how many packages
 * list it, and the sorted order fixes which id it gets.
 */
public class Aars {
    /**
     * Maps each resource type to its number, counted from 1 in the order types are first seen
     * across all R.txt files. The number is shifted left 16 in every id of that type.
     */
    static final Map<String, Integer> types = new LinkedHashMap<>();
    /**
     * Counts the names given an id so far, per resource type. merge returns the new count, so a
     * type's entries are numbered from 1.
     */
    static final Map<String, Integer> entries = new LinkedHashMap<>();
    /**
     * Maps type/name to its id, so a name already seen in an earlier AAR's R.txt keeps the id it
     * got there and uses up no new entry number.
     */
    static final Map<String, Integer> ids = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[1]), sources = Path.of(args[2]);
        List<Path> aars = new ArrayList<>();
        try (var list = Files.list(Path.of(args[0]))) {
            // Sorted so that ids, which are given out in order of first sight, come out the same
            // on every run, whatever order the directory lists in.
            list.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry jar = zip.getEntry("classes.jar");
                // An AAR without classes.jar is not skipped: it may still get an R class from its
                // R.txt.
                if (jar != null) {
                    unpack(zip.getInputStream(jar), classes);
                }
                Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(text(zip, "AndroidManifest.xml"));
                ZipEntry r = zip.getEntry("R.txt");
                // An R class is written only when the manifest names a package and R.txt exists.
                if (pkg.find() && r != null) {
                    writeR(pkg.group(1), text(zip, "R.txt"), sources);
                }
            }
        }
    }

    static String text(ZipFile zip, String name) throws IOException {
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }

    static void unpack(InputStream jar, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Skips entries whose normalized path lands outside the target folder, such as
                // names with ../ in them. Directory entries are skipped too, because folders are
                // created from the file paths instead.
                if (!out.startsWith(to) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.write(out, in.readAllBytes());
            }
        }
    }

    static void writeR(String pkg, String rTxt, Path sources) throws IOException {
        Map<String, StringBuilder> classes = new LinkedHashMap<>();
        for (String line : rTxt.split("\n")) {
            // Each line splits into class type, resource type, name and value. The limit of 4
            // fields keeps the spaces inside an int[] value such as { 0x0, 0x0 } as part of the
            // value.
            String[] f = line.trim().split(" ", 4);
            if (f.length < 4) {
                continue;
            }
            String value = f[3];
            // Arrays keep their listed values as an initializer, and styleable ints keep the value
            // given. Every other int gets a new id or the one its name already has.
            if (f[0].equals("int[]")) {
                value = "new int[] " + value;
            } else if (!f[1].equals("styleable")) {
                int type = types.computeIfAbsent(f[1], t -> types.size() + 1);
                // Example: if string is the first type seen, it is number 1, and its first name
                // gets entry 1, giving 0x7f010001. The next new string name gets 0x7f010002.
                int id = ids.computeIfAbsent(f[1] + "/" + f[2], k -> 0x7f000000 | type << 16 | entries.merge(f[1], 1, Integer::sum));
                value = "0x" + Integer.toHexString(id);
            }
            classes.computeIfAbsent(f[1], t -> new StringBuilder())
                    .append("        public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // Writes one nested class per resource type, in the order of that type's first line.
        classes.forEach((type, body) -> java.append("    public static final class ").append(type).append(" {\n").append(body).append("    }\n"));
        Path file = sources.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n"));
    }
}
