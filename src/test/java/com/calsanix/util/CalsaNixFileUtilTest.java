/*
 * Exercises the file helpers of CalsaNixFileUtil and SpeehTimer against a fresh JUnit temporary
 * folder for each test. The tests cover writing a file and reading it back, key=value parsing by
 * givemebrain, loading properties, and the speech timer's arithmetic. Missing files give empty
 * results rather than exceptions.
 */
package com.calsanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CalsaNixFileUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String dir() {
		return folder.getRoot().getAbsolutePath() + "/";
	}

	@Test
	public void writesReadsTheLastLineAndFindsTheFile() {
		// The sub folder does not exist before the write, so writeToFile creates it.
		assertFalse(CalsaNixFileUtil.doesfileexits(dir() + "sub/", "a.txt"));

		assertTrue(CalsaNixFileUtil.writeToFile(new StringBuffer("one\ntwo\n"), "a.txt", dir() + "sub/"));

		assertTrue(CalsaNixFileUtil.doesfileexits(dir() + "sub/", "a.txt"));
		// readFromFile returns only the last line, two.
		assertEquals("two", CalsaNixFileUtil.readFromFile("a.txt", dir() + "sub/"));
		assertFalse(CalsaNixFileUtil.writeToFile(new StringBuffer("x"), "a.txt", null));
		assertEquals("", CalsaNixFileUtil.readFromFile("missing.txt", dir()));
	}

	@Test
	public void givemebrainReadsKeyValueLines() throws Exception {
		Files.write(new File(folder.getRoot(), "brain.txt").toPath(),
				"name=Alex\n\nphone==555\nname=Sam\nx=1=lone\nafter=never\n".getBytes());

		Hashtable brain = CalsaNixFileUtil.givemebrain("brain.txt", folder.getRoot().getAbsolutePath());

		assertEquals("Sam", brain.get("name"));
		assertEquals("555", brain.get("phone"));
		assertEquals("1", brain.get("x"));
		assertFalse(brain.containsKey("after"));
		assertTrue(CalsaNixFileUtil.givemebrain("missing.txt", dir()).isEmpty());
	}

	@Test
	public void loadsProperties() throws Exception {
		Files.write(new File(folder.getRoot(), "app.properties").toPath(), "level=6\n".getBytes());

		assertEquals("6", CalsaNixFileUtil.loadPropertiesfromFile(dir() + "app.properties").getProperty("level"));
		assertTrue(CalsaNixFileUtil.loadPropertiesfromFile(dir() + "missing.properties").isEmpty());
	}

	@Test
	public void speechTimeIs150ForEachCharacter() {
		// 20 characters × 150 = 3000.
		assertEquals(3000, SpeehTimer.getTimerToTalk("twenty characters!!!"));
	}
}
