/*
 * Checks the mustache body renderer's helper lambdas and dotted lookup. Each template is rendered
 * with a params map and a flag that turns JSON encoding of values on or off.
 */
package fi.selbenix.common.analytics.http;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpEventTemplateTest {
  private static String render(String template, Map<String, Object> params, boolean jsonify) {
    return HttpEventMustacheBodyRenderer.INSTANCE.renderTemplate(template, params, jsonify);
  }

  /** The sha256, firstNonNull and jsonArray lambdas, with values jsonified or plain. */
  @Test
  public void bodyTemplateLambdas() {
    assertEquals("ca978112ca1bbdcafac231b39a23dc4da786eff8147c4e72b9807785afee48bb", render("{{#sha256}}{{u}}{{/sha256}}", Map.of("u", "a"), false));
    // a is missing, so firstNonNull falls through to b after the || separator. With jsonify on, x
    // renders quoted as "x".
    assertEquals("id=\"x\"", render("id={{#firstNonNull}}{{a}}||{{b}}{{/firstNonNull}}", Map.of("b", "x"), true));
    // A missing value renders as the empty array [], and a list renders as compact JSON [1,2].
    assertEquals("[] [1,2]", render("{{#jsonArray}}{{none}}{{/jsonArray}} {{#jsonArray}}{{l}}{{/jsonArray}}", Map.of("l", List.of(1, 2)), true));
    // Nested maps resolve by dotted path, and the number 1 renders bare even with jsonify on.
    assertEquals("v=1", render("v={{a.b}}", Map.of("a", Map.of("b", 1)), true));
  }
}
