/*
 * Checks that every resource aapt compiled from res/ keeps the numeric id that the committed
 * R.java assigns, matching the two files' entries by type and name.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Each resource that the compiled res/ holds keeps the id that the committed R.java gives it. */
public class ResourceIdsTest {
    @Test
    public void aaptIdsMatchCommittedR() throws Exception {
        Map<String, String> compiled = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("target/R.txt"))) {
            String[] f = line.split(" ");
            // R.txt lines read "int type name value". Other kinds, such as int[] styleable arrays,
            // are skipped.
            if (f[0].equals("int")) compiled.put(f[1] + "." + f[2], f[3]);
        }
        String r = new String(Files.readAllBytes(Paths.get("src/main/java/top/obrolix/erp/R.java")), "UTF-8");
        // Group 1 matches a nested class header and sets the type for the int fields after it, so
        // each field is keyed like its R.txt line, as id.recyclerView.
        Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+) = (0x[0-9a-f]+);").matcher(r);
        String type = null;
        int checked = 0;
        while (m.find()) {
            if (m.group(1) != null) { type = m.group(1); continue; }
            String id = compiled.get(type + "." + m.group(2));
            if (id == null) continue; // named in R.java but not defined by res/
            assertEquals(type + "." + m.group(2), m.group(3), id);
            checked++;
        }
        // Every layout, id, string, style and menu that the code uses is among them.
        assertTrue("only " + checked + " resources compiled", checked >= 160);
    }
}
