/*
 * Checks the app's packaged resources against the constants in R. The first test takes every field
 * of every nested R class whose id resolves and requires the package to name it exactly
 * "oc.pos.pad:type/field". The second test scans the main Java sources for R.type.name references
 * and requires each one to resolve under its own name. It runs with a plain Application, so only
 * the resources are loaded.
 */
package oc.pos.pad;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The packaged resources keep the numeric ids of the first commit's R.java. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // resources only; needs no app classes
public class ResourceIdsTest {
    @Test
    public void packagedIdsEqualRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        // Each nested class of R is one resource type, such as id or string, and its simple name
        // forms the type part of the expected name.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                int id = f.getInt(null);
                String name;
                try {
                    // An id the package does not know is skipped here rather than failed; the
                    // second test is the one that fails on a resource the code actually uses but
                    // that is missing.
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                assertEquals("oc.pos.pad:" + type.getSimpleName() + "/" + f.getName(), name);
                checked++;
            }
        }
        assertEquals("OrderCounter", res.getString(R.string.app_name));
        // This guards against a vacuous pass in which no field resolved at all.
        org.junit.Assert.assertTrue(checked > 0);
    }

    /** Every R.type.name that the app's sources name is packaged, under that name and R.java's id. */
    @Test
    public void everyResourceTheCodeUsesIsPackaged() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The lookbehind rejects a word character or a dot before R, so references like
        // android.R.id.x are not counted; group 1 captures the type and group 2 the name.
        Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        TreeSet<String> used = new TreeSet<>();
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            // Path.endsWith compares whole name elements, so only files named exactly R.java are
            // left out.
            sources = walk.filter(f -> f.toString().endsWith(".java") && !f.endsWith("R.java"))
                    .collect(Collectors.toList());
        }
        for (Path f : sources) {
            Matcher m = ref.matcher(new String(Files.readAllBytes(f), "UTF-8"));
            while (m.find()) used.add(m.group(1) + "/" + m.group(2));
        }
        TreeSet<String> missing = new TreeSet<>();
        for (String typeAndName : used) {
            String[] tn = typeAndName.split("/");
            // The id is taken from R by reflection; a reference to a type or field that R lacks
            // throws here and fails the test outright.
            int id = Class.forName("oc.pos.pad.R$" + tn[0]).getField(tn[1]).getInt(null);
            try {
                assertEquals("oc.pos.pad:" + typeAndName, res.getResourceName(id));
            } catch (Resources.NotFoundException e) {
                missing.add(typeAndName);
            }
        }
        // Comparing the set's text with "[]" makes a failure message list every missing type/name
        // at once.
        assertEquals("resources the code uses but the package lacks", "[]", missing.toString());
        // The source path is relative to the working directory, so this floor catches a scan that
        // quietly found few or no files.
        org.junit.Assert.assertTrue(used.size() > 200);
    }
}
