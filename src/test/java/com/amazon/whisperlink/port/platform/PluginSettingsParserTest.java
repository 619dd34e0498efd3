/*
 * Parses a settings document from a stream and expects the values grouped into per-namespace maps
 * keyed by lowercase namespace.
 */
package com.amazon.whisperlink.port.platform;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginSettingsParserTest {

    @Test
    public void everySettingUnderTheRootIsRead() {
        String xml = "<whisperplay-component-settings>"
                + "<setting namespace=\"AppLocal\" name=\"a\" value=\"1\"/>"
                + "<setting name=\"b\" value=\"2\"/>"
                + "</whisperplay-component-settings>";
        Map<String, Map<String, String>> settings = PluginSettingsParser.loadSettings(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals("1", settings.get("applocal").get("a"));
        // Setting b has no namespace attribute, yet it is read under applocal, so it lands in the
        // same map as the explicit AppLocal setting.
        assertEquals("2", settings.get("applocal").get("b"));
    }
}
