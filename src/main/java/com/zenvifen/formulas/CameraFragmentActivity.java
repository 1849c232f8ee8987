/*
 * Adds or edits a favorite entry, either a picture or a text note, with the mode taken from the
 * int extra "type_get_photo": 1 camera capture, 2 picked picture, 3 new note, 4 stored picture, 5
 * stored note. onCreate lays out the views for the mode and loads any picture, and camera and
 * gallery results come back through onActivityResult. Both paths decode the file through setPic
 * into mImageBitmap, the shared state that rotate and saveImage read and that is carried across
 * configuration changes. Saving turns the title and content into an HTML fragment and hands it to
 * Utils, which either adds a new favorite or edits an existing one.
 */
package com.zenvifen.formulas;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mf.R;

import java.io.File;

public class CameraFragmentActivity extends FragmentActivity {
	private Bitmap mImageBitmap;
	private ImageView mImageView;
	private EditText mEditTextNote, mEditTextTitle;

	private String mCurrentPhotoPath, idTitle;

	private ActionBar mActionBar;
	/**
	 * The mode decides the layout, which save method runs and whether rotation is offered; it is
	 * kept across recreation.
	 */
	private int typeOfActivity;

	// call camera
	private static final int ACTION_TAKE_PHOTO = 1;

	// call gallery
	private static final int ACTION_PICK_PHOTO = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_camera);

		Log.i("mapp", "#####CameraFragmentActivity onCreate");

		// initiate view
		mImageView = (ImageView) findViewById(R.id.imgViewCamera);
		mEditTextNote = (EditText) findViewById(R.id.editTextNote);
		mEditTextTitle = (EditText) findViewById(R.id.editTextTitle);

		mImageBitmap = null;

		// display
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);

		Intent intent = getIntent();
		mCurrentPhotoPath = intent.getStringExtra("image_path_send_intent");
		// -1 when the extra is missing; that matches no case, so both views stay as the layout
		// defines them.
		typeOfActivity = intent.getIntExtra("type_get_photo", -1);
		// After recreation the saved mode takes precedence over the intent, since captureImage or
		// choseImage may have changed it.
		if (savedInstanceState != null)
			typeOfActivity = savedInstanceState.getInt("type_get_photo");

		switch (typeOfActivity) {
		case 1: // open a camera application, once
			// Only on a fresh start, so turning the device does not launch the camera a second
			// time.
			if (savedInstanceState == null)
				captureImage();
			break;
		case 2:
			mImageView.setVisibility(View.VISIBLE);
			mEditTextNote.setVisibility(View.GONE);
			if (mCurrentPhotoPath != null && mCurrentPhotoPath != "") {
				File file = new File(mCurrentPhotoPath);
				if (file.exists()) {
					setPic();
					if (typeOfActivity == ACTION_TAKE_PHOTO) {
						file.delete();
					}
				} else {
					Utils.makeText(getApplicationContext(),
							getString(R.string.can_not_get_image));
				}
			}
			break;
		case 3:
			mImageView.setVisibility(View.GONE);
			mEditTextNote.setVisibility(View.VISIBLE);
			break;
		case 4:
			mImageView.setVisibility(View.VISIBLE);
			mEditTextNote.setVisibility(View.GONE);
			if (mCurrentPhotoPath != null && mCurrentPhotoPath != "") {
				// Stored pictures arrive as a bare file name and are resolved under a fixed folder
				// on external storage.
				mCurrentPhotoPath = "/mnt/sdcard/MathsFormulas/" + mCurrentPhotoPath;
				File file = new File(mCurrentPhotoPath);
				if (file.exists()) {
					setPic();
				} else {
					Utils.makeText(getApplicationContext(),
							getString(R.string.can_not_get_image));
				}
			}
			String title = intent.getStringExtra("title_send_intent");
			mEditTextTitle.setText(title);

			break;
		case 5:
			mImageView.setVisibility(View.GONE);
			mEditTextNote.setVisibility(View.VISIBLE);
			// Reuses the variable declared under case 4, since all cases of a switch share one
			// scope.
			title = intent.getStringExtra("title_send_intent");
			// The original title is kept as the key that saveNote passes to Utils.editNote, even
			// if the user changes the title field.
			idTitle = title;
			String content = intent.getStringExtra("content_send_intent");
			mEditTextTitle.setText(title);

			mEditTextNote.setText(content);
			break;

		default:
			break;
		}
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("image_path_send_intent");
			// After a turn of the device the image shown before, rotations included, is kept.
			Bitmap kept = (Bitmap) getLastCustomNonConfigurationInstance();
			if (kept != null)
				mImageView.setImageBitmap(mImageBitmap = kept);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the mode and the path go into the bundle; the bitmap is handed over through
		// onRetainCustomNonConfigurationInstance instead.
		outState.putInt("type_get_photo", typeOfActivity);
		outState.putString("image_path_send_intent", mCurrentPhotoPath);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return mImageBitmap;
	}

	// save image or note to favorites
	private void saveToFavorite() {
		// Modes 1, 2 and 4 save a picture and modes 3 and 5 a note; any other mode does nothing.
		switch (typeOfActivity) {
		case 1:
		case 2:
		case 4:
			saveImage();
			break;
		case 3:
		case 5:
			saveNote();
			break;
		default:
			break;
		}
	}

	private void saveNote() {
		try {
			String title = mEditTextTitle.getText().toString();
			String note = mEditTextNote.getText().toString();
			// Line breaks become HTML breaks: "a\r\nb" loses the \r and becomes "a<br />\nb".
			note = note.replaceAll("\r", "");
			note = note.replaceAll("\n", "<br />\n");
			if (title.trim().length() < 1) {
				Utils.makeText(this, getString(R.string.please_type_title));
			} else if (note.trim().length() < 1) {
				Utils.makeText(this, getString(R.string.please_type_note));
			} else {
				// For title "T" and note "x" this gives "<h2>T</h2>x\n"; a new note is wrapped in
				// a load-more div, while an edit passes the bare fragment under the original
				// title.
				String html = String.format("<h2>%s</h2>%s\n", title, note);
				if (typeOfActivity == 5) {
					Utils.editNote(idTitle, html);
				} else {

					html = "<div  class=\"load-more\">\n" + html + "</div>\n";
					Utils.addFavorite(html);
				}

				Utils.makeText(getApplicationContext(),
						getString(R.string.add_favorite_success));
				// finish runs only on success, so failed validation or an exception keeps the
				// screen open with the entered text.
				finish();
			}
		} catch (Exception e) {
			Log.e("mapp", "Error when add favorite" + e.toString());
			Utils.makeText(getApplicationContext(),
					getString(R.string.error_when_add_favorite));
		}
	}

	private void saveImage() {
		Context ctx = getApplicationContext();
		try {
			String title = mEditTextTitle.getText().toString();
			if (title != null && title.trim().length() >= 1) {
				// The saved image reuses the name of the current photo file; a null path throws
				// here and ends in the error message below.
				File file = new File(mCurrentPhotoPath);
				String fileName = file.getName();

				// Without a decoded bitmap nothing is saved and no message is shown.
				if (mImageBitmap != null) {
					Utils.saveImage(this, fileName, mImageBitmap);

					String html = String
							.format("<h2>%s</h2><img border=\"0\" src=\"%s/%s\" />",
									title, "images",
									fileName);

					if (typeOfActivity == 4) {
						// An edit is keyed by the file name and sends the same div form that a new
						// entry gets.
						Utils.editFavorite(fileName, "<div>" + html + "</div>\n");
					} else {
						html = "<div>" + html + "</div>\n";
						Utils.addFavorite(html);
					}

					Utils.makeText(ctx, getString(R.string.add_favorite_success));
					finish();
				}

			} else
				Utils.makeText(this, getString(R.string.please_type_title));
		} catch (Exception e) {
			Log.e("mapp", "Error when add favorite" + e.toString());
			Utils.makeText(ctx, getString(R.string.error_when_add_favorite));
		}
	}

	// get bitmap and set view
	private void setPic() {
		// Largest side of the decoded image
		int targetW = 960;
		int targetH = 960;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		// The long side is fixed at 960 and the other keeps the aspect ratio: a 3264×2448 photo
		// gives a 960×720 target, and both ratios, 3264/960 and 2448/720, give a scale factor of
		// 3.
		if (photoW > photoH) {
			targetH = targetW * photoH / photoW;
		} else {
			targetW = targetH * photoW / photoH;
		}

		// Determine how much to scale down the image
		int scaleFactor = 1;
		// Integer division gives 0 for pictures smaller than the target, such as 500×400 against
		// 960×768; BitmapFactory treats an inSampleSize of 1 or less as no subsampling.
		if (targetW > 0 || targetH > 0)
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		// The decoded bitmap replaces any previous one, including a rotated copy.
		mImageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		mImageView.setImageBitmap(mImageBitmap);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_photo_camera, menu);

		MenuItem mRotate = menu.findItem(R.id.action_rotate);

		boolean visible = false;
		// Rotation is offered only in the picture modes 1, 2 and 4.
		if (typeOfActivity == ACTION_TAKE_PHOTO
				|| typeOfActivity == 2)
			visible = true;
		mRotate.setVisible(visible);
		if (typeOfActivity == 4) {
			mRotate.setVisible(true);

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_rotate:
			// Each tap turns the current bitmap by another 90 degrees.
			rotate(90);
			break;
		case R.id.action_save:
			saveToFavorite();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void captureImage() {
		// Setting mode 1 makes saving treat the result as a picture.
		typeOfActivity = ACTION_TAKE_PHOTO;
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File f;
		try {
			// If the output file cannot be prepared, the path becomes null and the camera starts
			// without a target file, so onActivityResult ignores its result.
			f = Utils.setUpPhotoFile(getApplicationContext());
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
		} catch (Exception e) {
			mCurrentPhotoPath = null;
		}

		startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
	}

	private void choseImage() {
		// Mode 2 and request code 3 send the picked picture through the ACTION_PICK_PHOTO branch
		// of onActivityResult.
		typeOfActivity = 2;
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, ACTION_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ACTION_TAKE_PHOTO:
			if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
				File file = new File(mCurrentPhotoPath);
				// The capture file is deleted once it is decoded; the bitmap in memory is what
				// saveImage later writes.
				if (file.exists()) {
					setPic();

					try {
						file.delete();
					} catch (Exception e) {
						Log.e("mapp",
								"Error when delete image " + file.getName()
										+ "\n" + e.toString());
					}
				}
			}
			break;
		case ACTION_PICK_PHOTO:
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				// The picked content URI is resolved to a file path through the MediaStore DATA
				// column, because setPic decodes from a path.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				mCurrentPhotoPath = cursor.getString(columnIndex);
				cursor.close();

				if (mCurrentPhotoPath != null) {
					File file = new File(mCurrentPhotoPath);
					if (file.exists()) {
						setPic();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void rotate(float degree) {
		// nothing to rotate when no picture was loaded
		if (mImageBitmap == null)
			return;

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Builds a new rotated bitmap; at 90 degrees the width and height swap, and the true flag
		// filters the result.
		mImageBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0,
				mImageBitmap.getWidth(), mImageBitmap.getHeight(), matrix, true);

		mImageView.setImageBitmap(mImageBitmap);

	}

}
