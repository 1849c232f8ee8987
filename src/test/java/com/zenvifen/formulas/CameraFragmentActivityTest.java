/*
 * Robolectric tests for CameraFragmentActivity, the screen that adds or edits Fun entries. The
 * screen is driven by the Intent extras type_get_photo, image_path_send_intent, title_send_intent
 * and content_send_intent. The tests use type 3 for a new note, 5 to edit a note, 1 to take a
 * photo, 2 for an image at a path and 4 to edit an image entry. Each test starts the screen, types
 * into the title and note fields, clicks the save item and reads the page file back. setUp points
 * the page at a fresh temporary folder, except for the edit-image case, which needs the fixed
 * device folder.
 */
package com.zenvifen.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mf.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// A static field, so it is reset before every test; Utils reads it on every save.
		Constant.FavoriteFile = folder.getRoot() + "/Fun/index.html";
	}

	private static CameraFragmentActivity start(int type, String path, String title, String content) {
		Intent intent = new Intent().putExtra("type_get_photo", type)
				.putExtra("image_path_send_intent", path).putExtra("title_send_intent", title)
				.putExtra("content_send_intent", content);
		// setup takes the activity through create, start, resume and visible, so it is ready for
		// clicks when returned.
		return Robolectric.buildActivity(CameraFragmentActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void save(Activity activity) {
		// Drives the activity's options-item handling as if the save action had been tapped.
		shadowOf(activity).clickMenuItem(R.id.action_save);
	}

	/**
	 * Reads the raw bytes, so the assertions see exactly what was written, newlines included.
	 */
	private static String page() throws Exception {
		return new String(Files.readAllBytes(new File(Constant.FavoriteFile).toPath()), "UTF-8");
	}

	private static void writeImage(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Writes a real blank PNG of the given size, so the activity can decode it and its size
		// can be checked later.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static File saved(String name) {
		// The place where Utils.saveImage puts a picture: images/ next to the page.
		return new File(new File(Constant.FavoriteFile).getParent(), "images/" + name);
	}

	@Test
	public void newNoteIsAddedAndEmptyFieldsAreRefused() throws Exception {
		CameraFragmentActivity activity = start(3, null, null, null);
		// Saving with both fields empty reports the title first, then the note.
		save(activity);
		assertEquals("Please type a title", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.editTextTitle, "Area");
		save(activity);
		assertEquals("Please type a note", ShadowToast.getTextOfLatestToast());

		// The CRLF in the note becomes a br tag followed by a newline, as the expected entry
		// shows.
		type(activity, R.id.editTextNote, "a\r\nb");
		save(activity);
		// A new note has its title in h2 and its closing div on a line of its own, the shape that
		// Utils.editNote later cuts at.
		assertTrue(page().contains("<div  class=\"load-more\">\n<h2>Area</h2>a<br />\nb\n</div>\n"));
		// A successful save finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noteIsEditedByItsOldTitle() throws Exception {
		Utils.addFavorite("<div  class=\"load-more\">\n<h2>Old</h2>x\n</div>\n");
		Utils.addFavorite("<div  class=\"load-more\">\n<h2>Other</h2>y\n</div>\n");
		// The extras carry the old title and text; the old title is what editNote finds the entry
		// by.
		CameraFragmentActivity activity = start(5, null, "Old", "x");
		type(activity, R.id.editTextTitle, "New");
		type(activity, R.id.editTextNote, "z");
		save(activity);
		// Only the first entry changes, and its wrapper line and closing div stay, because
		// editNote replaces only the part from the h2 to the div end.
		assertEquals("<div  class=\"load-more\">\n<h2>New</h2>z\n</div>\n"
				+ "<div  class=\"load-more\">\n<h2>Other</h2>y\n</div>\n", page());
	}

	/** The device's media scanner, which hands the camera the photo file as it is. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The remaining methods are required overrides that do nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photoTakenIsRotatedAndSaved() throws Exception {
		// Registers the stub under the media authority, so the activity's ContentResolver calls
		// there reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<CameraFragmentActivity> controller = Robolectric.buildActivity(
				CameraFragmentActivity.class, new Intent().putExtra("type_get_photo", 1)).setup();
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo file is the one the activity passed as EXTRA_OUTPUT; a 40 by 20 image is
		// written there, as a camera would do.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeImage(photo, 40, 20);
		// Turning the device while the camera is open neither opens it again nor loses its file.
		CameraFragmentActivity activity = controller.recreate().get();
		// No second camera request after recreation, so the pending request survived.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Delivers the camera result by hand, together with the original request Intent.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The temporary photo file is gone once its result has been handled.
		assertFalse(photo.exists());

		// The rotate action is visible once a picture is loaded.
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_rotate).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_rotate);
		// Recreates again after rotating; the picture must still be shown.
		activity = controller.recreate().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgViewCamera).getVisibility());
		type(activity, R.id.editTextTitle, "Board");
		save(activity);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved(photo.getName()).getPath(), bounds);
		// 40 by 20 became 20 by 40, which shows that one quarter turn reached the saved file.
		assertEquals(20, bounds.outWidth);
		assertEquals(40, bounds.outHeight);
		// Image entries use a bare div with the title and img on one line, the shape
		// Utils.editFavorite searches back for.
		assertTrue(page().contains("<div><h2>Board</h2><img border=\"0\" src=\"images/" + photo.getName() + "\" /></div>\n"));
	}

	@Test
	public void imageAtAPathIsSavedAndAMissingOneIsReported() throws Exception {
		File image = folder.newFile("shot.png");
		writeImage(image, 8, 8);
		// Type 2 takes the image from the given path; it is copied under images/ with the same
		// name.
		CameraFragmentActivity activity = start(2, image.getPath(), null, null);
		type(activity, R.id.editTextTitle, "Shot");
		save(activity);
		assertTrue(saved("shot.png").exists());
		assertTrue(page().contains("src=\"images/shot.png\""));

		// A path to a missing file is reported as soon as the screen starts.
		start(2, folder.getRoot() + "/none.png", null, null);
		assertEquals("Can not get the image", ShadowToast.getTextOfLatestToast());
		// With no path there is no image, so saving reports a failure instead of writing an entry.
		activity = start(2, null, null, null);
		type(activity, R.id.editTextTitle, "None");
		save(activity);
		assertEquals("Could not save to Fun", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editImageReplacesItsEntry() throws Exception {
		// Edit mode reads the image from the device's fixed MathsFormulas folder.
		File image = new File("/mnt/sdcard/MathsFormulas/Fun/images/edit-test.png");
		writeImage(image, 8, 8);
		try {
			Utils.addFavorite("<div><h2>Old</h2><img border=\"0\" src=\"images/edit-test.png\" /></div>\n");
			Utils.addFavorite("<div><h2>Other</h2><img border=\"0\" src=\"images/other.png\" /></div>\n");
			// The path is relative to the MathsFormulas folder and ends in the file name that the
			// entry's src points at.
			CameraFragmentActivity activity = start(4, "Fun/images/edit-test.png", "Old", null);
			type(activity, R.id.editTextTitle, "New");
			save(activity);
			// editFavorite replaces the whole first entry, wrapper included, and leaves the second
			// unchanged.
			assertEquals("<div><h2>New</h2><img border=\"0\" src=\"images/edit-test.png\" /></div>\n"
					+ "<div><h2>Other</h2><img border=\"0\" src=\"images/other.png\" /></div>\n", page());
		} finally {
			// The fixed device folder lies outside TemporaryFolder, so the image is deleted here.
			image.delete();
		}
	}
}
