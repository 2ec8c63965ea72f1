/*
 * Reads an INI stream and looks up values as "section.key". A missing key yields the given default
 * for getInt and for the two-argument getString, and null for the one-argument getString.
 */
package org.apache.commons.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class INIConfigurationTest {
	@Test
	public void readsValuesBySectionAndKey() throws Exception {
		INIConfiguration ini = new INIConfiguration(new ByteArrayInputStream(
				"[server]\nport=8080\nhost=localhost\n".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(8080, ini.getInt("server.port", 1));
		assertEquals(1, ini.getInt("server.timeout", 1));
		assertEquals("localhost", ini.getString("server.host"));
		assertEquals("none", ini.getString("server.user", "none"));
		assertNull(ini.getString("server.user"));
	}
}
