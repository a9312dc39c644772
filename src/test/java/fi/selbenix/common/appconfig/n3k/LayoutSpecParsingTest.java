/*
 * Reads the layout spec JSON from the stubs folder and parses it with a Gson set up by
 * GsonSetupKt.registerTypeAdapters. One test checks the parsed spec as served. The other edits
 * copies of the JSON tree to show that a disabled or incomplete spec parses to null and leaves a
 * log line, which is read back through Robolectric's ShadowLog.
 */
package fi.selbenix.common.appconfig.n3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.selbenix.common.Log;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The layout spec that the stub serves, read with the adapters that GsonSetupKt installs. */
@RunWith(RobolectricTestRunner.class)
public class LayoutSpecParsingTest {
    private final Gson gson;

    public LayoutSpecParsingTest() {
        GsonBuilder builder = new GsonBuilder();
        GsonSetupKt.registerTypeAdapters(builder);
        gson = builder.create();
    }

    private static JsonObject stubSpec() throws Exception {
        // The stubs root comes from the stubs.dir system property, or else the relative folder
        // "stubs", and the file is decoded as UTF-8. A fresh tree is parsed on each call, so edits
        // made in one place do not carry over.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "config", "layout_spec.json")), "UTF-8")).getAsJsonObject();
    }

    private static boolean logged(String text) {
        // Scans every captured log entry for the given fragment, skipping entries whose message is
        // null.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    @Test
    public void stubSpecParses() throws Exception {
        LayoutSpecification spec = gson.fromJson(stubSpec(), LayoutSpecification.class);
        assertTrue(spec.getEnable());
        assertEquals(1, spec.getScreenLayouts().size());
        // The stub's single screen layout must carry exactly this conditional tree.
        assertEquals(new ExpressionTreeNode.Atom(new ExpressionTreeAtom.Reference(new ExpressionTreeReference("true", null))),
                spec.getScreenLayouts().get(0).getConditional());
    }

    @Test
    public void disabledOrIncompleteSpecIsNullAndLogged() throws Exception {
        // Log.level is static, so setting it to INFO stays in force for later tests in the same
        // run. The test sets it so that the lines checked below get logged.
        Log.level = Log.Level.INFO;
        JsonObject disabled = stubSpec();
        disabled.addProperty("enable", false);
        // Both bad cases give null rather than throwing, so callers must check the result for
        // null.
        assertNull(gson.fromJson(disabled, LayoutSpecification.class));
        assertTrue(logged("enable was false"));

        JsonObject incomplete = stubSpec();
        incomplete.remove("screenLayouts");
        assertNull(gson.fromJson(incomplete, LayoutSpecification.class));
        assertTrue(logged("Caught an error parsing LayoutSpecification"));
    }
}
