/*
 * Static helpers for three jobs: default SharedPreferences reads and synchronous writes, whole-day
 * date arithmetic in DATE_FORMAT, and edits to the Fun HTML page at Constant.FavoriteFile. Each
 * page helper reads the whole file into a string, finds its place by plain text search, splices in
 * the new html and rewrites the file. Nothing parses the HTML, so entries must keep the exact
 * shapes the search strings expect. saveImage writes into images/ next to the page, the folder
 * that entries' src attributes point to.
 */
package com.zenvifen.formulas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** Format of stored dates such as "remind_date". */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getSharedPreferencesString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setSharedPreferencesString(Context context, String key, String value) {
		// commit writes to disk synchronously and blocks until the value is saved, unlike apply.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setSharedPreferencesBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** Whole days from date (DATE_FORMAT) to today: zero or more once the date is reached. */
	public static int compareWithCurrentDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			// Formatting and then parsing the current date cuts it to local midnight, so both
			// sides are compared as whole days.
			Date today = format.parse(format.format(new Date()));
			// Rounding absorbs 23- or 25-hour days at daylight-saving changes. A date two days ago
			// gives 2, today gives 0 and tomorrow gives -1.
			return (int) Math.round((today.getTime() - format.parse(date).getTime())
					/ (24 * 60 * 60 * 1000.0));
		} catch (ParseException e) {
			// An unparsable date gives -1, the same as tomorrow, so it reads as not yet reached.
			return -1;
		}
	}

	public static void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void copyAsset(AssetManager assets, String name, String path) throws IOException {
		// path must include a folder; its missing parent folders are created before the output is
		// opened.
		new File(path).getParentFile().mkdirs();
		InputStream in = assets.open(name);
		OutputStream out = new FileOutputStream(path);
		byte[] buffer = new byte[8192];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		out.close();
	}

	private static String readFavorites() throws IOException {
		File file = new File(Constant.FavoriteFile);
		// A missing page reads as empty, and addFavorite then appends the entry to that empty
		// text.
		if (!file.exists())
			return "";
		InputStream in = new FileInputStream(file);
		byte[] data = new byte[(int) file.length()];
		// Loops because one read may return fewer bytes than asked for; the array is sized from
		// file.length, so the page must fit in an int.
		for (int read = 0; read < data.length;)
			read += in.read(data, read, data.length - read);
		in.close();
		return new String(data, "UTF-8");
	}

	/** Writes the page with its part from start to end replaced by html. */
	private static void writeFavorites(String page, int start, int end, String html) throws IOException {
		new File(Constant.FavoriteFile).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(Constant.FavoriteFile);
		// start and end are char positions found in this same page string. Equal values insert the
		// html without removing anything.
		out.write((page.substring(0, start) + html + page.substring(end)).getBytes("UTF-8"));
		out.close();
	}

	/** Adds an entry at the end of the page's body; the page is made when absent. */
	public static void addFavorite(String html) throws IOException {
		String page = readFavorites();
		// Takes the last closing body tag; with none, the entry goes at the very end of the text.
		int end = page.lastIndexOf("</body>");
		if (end < 0)
			end = page.length();
		writeFavorites(page, end, end, html);
	}

	/** Replaces the title and text of the note entry whose h2 is idTitle; its wrapper stays. */
	public static void editNote(String idTitle, String html) throws IOException {
		String page = readFavorites();
		// Matched by exact text, so idTitle must equal the stored title character for character;
		// if titles repeat, the first one wins.
		int start = page.indexOf("<h2>" + idTitle + "</h2>");
		if (start < 0)
			throw new IOException("No note " + idTitle);
		// The replaced span runs from the h2 up to, but not including, the first closing div after
		// it. The opening div and the closing div survive, so html must hold only the new title
		// and text.
		int end = page.indexOf("</div>", start);
		writeFavorites(page, start, end, html);
	}

	/** Replaces the whole entry that points at images/fileName. */
	public static void editFavorite(String fileName, String html) throws IOException {
		String page = readFavorites();
		// fileName is matched inside the src attribute, so only entries pointing into images/ can
		// be found.
		int image = page.indexOf("src=\"images/" + fileName + "\"");
		if (image < 0)
			throw new IOException("No image " + fileName);
		// Searches back from the image for a bare "<div>". Note entries open with a class
		// attribute, so this never lands on one of them.
		int start = page.lastIndexOf("<div>", image);
		// The end is just past the first "</div>\n" after the image, so the whole entry and its
		// newline are replaced and html must bring its own wrapper and newline.
		int end = page.indexOf("</div>\n", image) + "</div>\n".length();
		writeFavorites(page, start, end, html);
	}

	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		File images = new File(new File(Constant.FavoriteFile).getParentFile(), "images");
		images.mkdirs();
		OutputStream out = new FileOutputStream(new File(images, fileName));
		// Always saved as JPEG at quality 90, whatever extension fileName has.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The file that the camera writes its photo to. */
	public static File setUpPhotoFile(Context context) throws IOException {
		// createTempFile puts a generated part between IMG_ and .jpg, so each call gets a new
		// empty file.
		return File.createTempFile("IMG_", ".jpg", context.getExternalCacheDir());
	}
}
