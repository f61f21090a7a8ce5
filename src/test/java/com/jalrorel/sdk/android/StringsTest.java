/*
 * These tests cover the static Strings property table. A properties resource is read into it,
 * boolean lookups fall back to their default only when a key is absent, and reset() empties the
 * table. setUp resets the table so one test cannot see another's data. A readFile that fails must
 * leave what an earlier read loaded.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import games.my.mrgs.LibraryTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {
	private static final String FILE = "strings-test.properties";

	@Before
	public void setUp() {
		Strings.reset();
	}

	/**
	 * The stream is closed by try-with-resources once readFile returns.
	 */
	private static void read() throws Exception {
		try (InputStream in = StringsTest.class.getResourceAsStream(FILE)) {
			Strings.readFile(FILE, in, null, null);
		}
	}

	@Test
	public void booleanPropertyTakesItsDefaultOnlyWhenMissing() throws Exception {
		read();
		// The default is the opposite of the expected value, so this passes only if the resource
		// holds HIDENAV as false and FLAG as true.
		assertFalse(Strings.getProperty("HIDENAV", true));
		assertTrue(Strings.getProperty("FLAG", false));
		assertNull(Strings.getProperty("MISSING"));
		assertTrue(Strings.getProperty("MISSING", true));
		Strings.reset();
		// After reset, even a key the resource holds reads as null.
		assertNull(Strings.getProperty("NAME"));
	}

	@Test
	public void missingFileFailsAndLeavesTheTable() throws Exception {
		read();
		LibraryTestSupport.gameStandIn();
		Robolectric.buildActivity(HCApplication.class).create();
		Strings.readFile(FILE, StringsTest.class.getResourceAsStream(FILE), null, null);
		try {
			// A null stream with an unknown name must throw FileNotFoundException rather than
			// clear the table.
			Strings.readFile("no-such-file.properties", null, null, null);
			fail();
		} catch (FileNotFoundException expected) {
		}
		// The value read earlier survives the failed read, and the non-ASCII é comes through
		// intact.
		assertEquals("Caf\u00e9", Strings.getProperty("NAME"));
	}
}
