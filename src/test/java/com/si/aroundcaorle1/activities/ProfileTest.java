/*
 * Exercises the profile screen with its profile, local-knowledge and saved tabs, with user 1
 * logged in on a synced database; the tab is picked by the profileValue extra. The picture tests
 * act as the host's camera and gallery: they write a PNG where the app asks, hand back a result,
 * then check that the app stored exactly one JPEG under the media folder and reported success. The
 * saved-tab tests seed favourites straight into user_feedbacks_for_entities through favourite, so
 * the rows inserted and their entity type letter decide what the tab lists.
 */
package com.si.aroundcaorle1.activities;

import static com.si.aroundcaorle1.TestHost.text;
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
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.SiCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Database helper opened fresh in each setUp, after the sync has filled the tables.
	 */
	SiCommon db;

	@Before
	public void setUp() throws Exception {
		TestHost.syncedHome();
		TestHost.loggedIn(1, "Marco", "Rossi");
		db = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
	}

	private static InCaorleProfileActivity profile(String tab) {
		// The tests use "p" for the profile tab, "l" for local knowledge and "s" for saved.
		return Robolectric.buildActivity(InCaorleProfileActivity.class, new Intent().putExtra("profileValue", tab)).setup().get();
	}

	private void favourite(String entity, String type) {
		// Seeds a local favourite row for user 1; the tests pass "P" for places and "R" for
		// routes.
		db.saveRecord("user_feedbacks_for_entities", new String[] { "id_user", "user_name", "id_entity", "entity_type", "is_favorite", "is_local", "created_at", "updated_at" },
				new String[] { "1", "Marco=|][=Rossi", entity, type, "1", "1", "2026-12-01 10:00:00", "2026-12-01 10:00:00" });
	}

	@Test
	public void theProfileTabShowsTheUserAndTheirCounts() {
		InCaorleProfileActivity profile = profile("p");
		View screen = profile.getWindow().getDecorView();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.In_profile).getVisibility());
		assertEquals("Marco", text(screen, R.id.in_caorle_tv_profile_name));
		assertEquals("Rossi", text(screen, R.id.in_caorle_tv_profile_surname));
		// The like and review counts come from the synced feedback of user 1.
		assertEquals("Likes 2", text(screen, R.id.in_btn_sub_profile_likes));
		assertEquals("Reviews 1", text(screen, R.id.in_btn_sub_profile_reviews));

		profile.findViewById(R.id.in_caorle_localknowledge_btn).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_Local_knowlege).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.In_profile).getVisibility());
		// Opening with "l" starts straight on the local knowledge tab, without the button tap.
		assertEquals(View.VISIBLE, profile("l").findViewById(R.id.rl_Local_knowlege).getVisibility());
	}

	/** The host's camera: writes a picture where the app asked for it. */
	private static void takePicture(InCaorleProfileActivity profile) throws Exception {
		profile.findViewById(R.id.in_caorle_iv_profile_pic).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.in_profile_layout_dropdownmenu).getVisibility());
		profile.findViewById(R.id.dropdown_btn_camera).performClick();
		// The camera intent is recorded rather than run; its EXTRA_OUTPUT Uri names the file the
		// app will read back.
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePicture(picture);
		// The result carries an empty intent, so the app has to find the picture at the path it
		// chose itself.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	private static void writePicture(File picture) throws Exception {
		// mkdirs is needed because the target folder may not exist yet, and FileOutputStream would
		// fail without it.
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		// A 20x20 PNG is enough to be decoded; the quality of 100 makes no difference for lossless
		// PNG.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void aCameraPictureIsUploadedAndThenFetchedForTheProfile() throws Exception {
		InCaorleProfileActivity profile = profile("p");
		// awaitPopup takes a Runnable, so a checked exception from takePicture is rethrown as an
		// AssertionError to fail the test.
		assertEquals("Success: Your profile picture has been saved.", TestHost.awaitPopup(() -> {
			try {
				takePicture(profile);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		File[] saved = new File(Constants.MEDIAFILEPATH).listFiles();
		assertEquals(1, saved.length);
		// the app wrote the picture back as JPEG
		byte[] start = new byte[2];
		java.io.FileInputStream in = new java.io.FileInputStream(saved[0]);
		in.read(start);
		in.close();
		// The bytes 0xFF 0xD8 are the JPEG start-of-image marker, while the camera wrote a PNG, so
		// the app re-encoded the picture.
		assertEquals((byte) 0xFF, start[0]);
		assertEquals((byte) 0xD8, start[1]);

		InCaorleProfileActivity again = profile("p");
		int width = (int) again.getResources().getDimension(R.dimen.profile_imageview_width);
		// A new profile screen gets the profile_imageview_width once it has fetched the saved
		// picture; the width is polled because it is set only after loading.
		TestHost.waitUntil(() -> again.findViewById(R.id.in_caorle_iv_profile_pic).getLayoutParams().width == width);
	}

	/** The host's gallery: a picture file the media store knows. */
	public static class GalleryProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself, so the test sets the
		 * path before the activity queries it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row whose DATA column holds the picked file's path, whatever
			// Uri was asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aGalleryPictureIsReEncodedUnderTheMediaFolderAndUploaded() throws Exception {
		File picked = new File(Constants.PACKEGEDIRECTORYPATH, "picked.png");
		writePicture(picked);
		GalleryProvider.path = picked.getPath();
		Robolectric.setupContentProvider(GalleryProvider.class, "media");

		InCaorleProfileActivity profile = profile("p");
		profile.findViewById(R.id.in_caorle_iv_profile_pic).performClick();
		profile.findViewById(R.id.dropdown_btn_gallery).performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("Success: Your profile picture has been saved.", TestHost.awaitPopup(() ->
				shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")))));
		// The picked PNG sits outside MEDIAFILEPATH, so the single file there is the app's
		// re-encoded copy.
		assertEquals(1, new File(Constants.MEDIAFILEPATH).listFiles().length);
	}

	private static ViewGroup saved(InCaorleProfileActivity profile) {
		return profile.findViewById(R.id.rl_saved_places);
	}

	@Test
	public void theSavedTabListsFavouritesAndFiltersThem() {
		favourite("3", "P");
		favourite("6", "P");
		favourite("1", "R");
		InCaorleProfileActivity profile = profile("s");
		assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_saved).getVisibility());
		// two places and a route
		assertEquals(3, saved(profile).getChildCount());

		profile.findViewById(R.id.in_caorle_saved_eat).performClick();
		assertEquals(1, saved(profile).getChildCount());
		// The eat filter keeps only place 3; each row is tagged with its entity id.
		assertEquals("3", saved(profile).getChildAt(0).getTag());
		profile.findViewById(R.id.in_caorle_saved_beauty).performClick();
		assertEquals(2, saved(profile).getChildCount());

		profile.findViewById(R.id.in_caorle_saved_info).performClick();
		assertEquals(1, saved(profile).getChildCount());
		assertEquals("1", saved(profile).getChildAt(0).getTag());
		// Tapping the info filter a second time turns it off, and all three rows come back.
		profile.findViewById(R.id.in_caorle_saved_info).performClick();
		assertEquals(3, saved(profile).getChildCount());
	}

	@Test
	public void aSavedRowOpensItsDetailAndCanBeUnsaved() {
		favourite("3", "P");
		favourite("1", "R");
		InCaorleProfileActivity profile = profile("s");
		// The saved rows carry fixed view ids: 101 opens place 3 and 201 opens route 1, each id
		// passed on as an extra.
		profile.findViewById(101).performClick();
		assertEquals("3", shadowOf(profile).getNextStartedActivity().getStringExtra("place_id"));
		profile.findViewById(201).performClick();
		assertEquals("1", shadowOf(profile).getNextStartedActivity().getStringExtra("route_id"));

		profile.findViewById(1300).performClick();
		profile.findViewById(1800).performClick();
		// After the 1300 and 1800 taps, 1300 is disabled and a freshly built saved tab lists
		// nothing.
		assertFalse(profile.findViewById(1300).isEnabled());
		assertEquals(0, saved(profile("s")).getChildCount());

		// saved again later: the route is listed again
		db.saveRecord("user_feedbacks_for_entities", new String[] { "id_user", "user_name", "id_entity", "entity_type", "is_favorite", "is_local", "created_at", "updated_at" },
				new String[] { "1", "Marco=|][=Rossi", "1", "R", "1", "1", "2099-01-01 10:00:00", "2099-01-01 10:00:00" });
		// A newer favourite row for the route brings it back, so the newest feedback for an entity
		// decides whether it is listed.
		profile = profile("s");
		assertEquals(1, saved(profile).getChildCount());
		assertEquals("1", saved(profile).getChildAt(0).getTag());
	}

	@Test
	public void logoutEndsTheSessionAndGoesHome() {
		// Logs in through the account flow so that login_key and user_session exist before logout
		// clears them.
		AccountTest.logIn(Robolectric.buildActivity(CategoryListActivity.class, new Intent()).setup().get(), "marco@caorle.example", "caorle123");
		InCaorleProfileActivity profile = profile("p");
		profile.findViewById(R.id.in_rl_sub_profile_logout).performClick();
		// waitUntil polls because the parameters are cleared after the click returns; logout also
		// resets the user id to 0 and starts the home screen.
		TestHost.waitUntil(() -> TestHost.appParam("login_key") == null);
		assertNull(TestHost.appParam("user_session"));
		assertEquals(0, GlobalApplication.nLoggedinUserId);
		assertEquals(CategoryListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}
}
