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

	private static void read(boolean utf) throws Exception {
		Strings.setUTFReadMode(utf);
		try (InputStream in = StringsTest.class.getResourceAsStream(FILE)) {
			Strings.readFile(FILE, in, null, null);
		} finally {
			Strings.setUTFReadMode(true);
		}
	}

	@Test
	public void readsNamedFileInTheCharsetOfTheReadMode() throws Exception {
		read(true);
		assertEquals("Caf\u00e9", Strings.getProperty("NAME"));
		read(false);
		assertEquals("Caf\u00c3\u00a9", Strings.getProperty("NAME"));
	}

	@Test
	public void booleanPropertyTakesItsDefaultOnlyWhenMissing() throws Exception {
		read(true);
		assertFalse(Strings.getProperty("HIDENAV", true));
		assertTrue(Strings.getProperty("FLAG", false));
		assertNull(Strings.getProperty("MISSING"));
		assertTrue(Strings.getProperty("MISSING", true));
		Strings.reset();
		assertNull(Strings.getProperty("NAME"));
	}

	@Test
	public void missingFileFailsAndLeavesTheTable() throws Exception {
		read(true);
		LibraryTestSupport.gameStandIn();
		Robolectric.buildActivity(HCApplication.class).create();
		Strings.readFile(FILE, StringsTest.class.getResourceAsStream(FILE), null, null);
		try {
			Strings.readFile("no-such-file.properties", null, null, null);
			fail();
		} catch (FileNotFoundException expected) {
		}
		assertEquals("Caf\u00e9", Strings.getProperty("NAME"));
	}
}
