/*
 * Checks the Fun page helpers against a page in a temporary folder. A new entry goes in just
 * before the closing body tag, and editNote and editFavorite throw IOException when the title or
 * image is not on the page.
 */
package com.zenvifen.formulas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		Constant.FavoriteFile = folder.getRoot() + "/Fun/index.html";
	}

	@Test
	public void entriesGoInsideThePageBodyAndUnknownKeysAreRefused() throws Exception {
		new File(Constant.FavoriteFile).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(Constant.FavoriteFile);
		// A minimal page with a body, so addFavorite has a closing tag to insert before.
		out.write("<body>\n<h1>Fun</h1>\n</body>\n".getBytes("UTF-8"));
		out.close();
		Utils.addFavorite("<div><h2>A</h2></div>\n");
		assertEquals("<body>\n<h1>Fun</h1>\n<div><h2>A</h2></div>\n</body>\n",
				new String(Files.readAllBytes(new File(Constant.FavoriteFile).toPath()), "UTF-8"));
		try {
			// No h2 holds B, so editNote throws instead of writing.
			Utils.editNote("B", "<h2>C</h2>");
			fail();
		} catch (IOException expected) {
		}
		try {
			// No entry points at images/b.jpg, so editFavorite throws.
			Utils.editFavorite("b.jpg", "<div></div>\n");
			fail();
		} catch (IOException expected) {
		}
	}
}
