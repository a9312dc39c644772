/*
 * Checks that the slot ad selector runs its script with the stored parameters and returns the
 * script's getAd result as JSON.
 */
package fi.selbenix.ads;

import static org.junit.Assert.assertEquals;

import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.NormalClock;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class SlotAdSelectorTest {
  @Test
  public void runsTheSelectorScriptWithTheGlobalParametersAsWindow() throws Exception {
    File file = new File(Files.createTempDirectory("params").toFile(), "params.json");
    KeyValueStore params = new KeyValueStore(file, Runnable::run, new NormalClock());
    params.set("segment", "sports");
    // The script defines adSelector.getInstance().getAd. With slot "top" and the stored segment
    // "sports", the returned object serializes as {"slot":"top","segment":"sports"}. String()
    // keeps the segment a plain string in that JSON.
    SlotAdSelector selector = new SlotAdSelector(
        "var adSelector = {getInstance: function() { return {getAd: function(a) {"
            + " return {slot: a.slotName, segment: String(window.richieGlobalParams('segment'))}; }}; }};",
        params);
    assertEquals("{\"slot\":\"top\",\"segment\":\"sports\"}", selector.getAd("top"));
  }
}
