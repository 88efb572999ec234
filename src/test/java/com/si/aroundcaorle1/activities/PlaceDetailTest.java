/*
 * Drives the place detail and review screens under Robolectric against a synced local database.
 * The tests check what the detail shows, how its tabs switch, which actions ask for a login first,
 * which intents leave the screen, how switched-off location is handled, and how a published review
 * feeds back into the place's rating and review list. Each test builds fresh activities through
 * detail or review, so state only carries over through the database and the static fields set in
 * setUp. The click helper pairs a tap with the next started activity, so a tap that only opens a
 * dialog yields null.
 */
package com.si.aroundcaorle1.activities;

import static com.si.aroundcaorle1.TestHost.rows;
import static com.si.aroundcaorle1.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.CustomGallery;
import com.si.aroundcaorle1.classes.SiCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

	@Before
	public void setUp() throws Exception {
		// syncedHome fills the database every screen here reads; the static category name is set
		// before any detail is built, and the later check for favorite_eat_icon matches this "eat"
		// value.
		TestHost.syncedHome();
		InListingActivity.sPlaceCategoryName = "eat";
	}

	private static InPlaceDetailActivity detail(String placeId) {
		// setup() runs the activity through create, start and resume, and visible() attaches its
		// window, so the decor view used by text() holds laid-out views.
		return Robolectric.buildActivity(InPlaceDetailActivity.class, new Intent().putExtra("place_id", placeId)).setup().visible().get();
	}

	private static Intent click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity consumes the recorded intent, so each call sees only what the
		// latest click started, or null when it started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theDetailShowsThePlaceAndItsGalleryDots() {
		InPlaceDetailActivity detail = detail("1");
		View screen = detail.getWindow().getDecorView();
		assertEquals("Pizzeria al Porto", text(screen, R.id.in_place_detail_placename_textview));
		assertEquals("$", text(screen, R.id.in_place_detail_place_rate_textview));
		assertEquals("3.8", text(screen, R.id.in_place_detail_star_tv));
		assertEquals("1", text(screen, R.id.in_place_detail_like_tv));
		assertEquals("+39 0421 000001", text(screen, R.id.in_place_detail_phonenumber_textview));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.in_place_detail_description_textview)).getLastLoadDataWithBaseURL().data
				.contains("Pizzeria al Porto is one of the places to know"));

		CustomGallery gallery = detail.findViewById(R.id.gallery);
		LinearLayout dots = detail.findViewById(R.id.in_place_image_count);
		// Place 1 has two gallery pictures, and the detail adds one dot per adapter item, so both
		// counts are 2.
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// another detail, of a place without gallery pictures, opens with no dots and leaves these
		new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME).deleteRecordById("place_media", " WHERE id_place = 2 AND default_media = 0");
		assertEquals(0, ((LinearLayout) detail("2").findViewById(R.id.in_place_image_count)).getChildCount());
		// Selecting the second picture moves the selected pointer from dot 0 to dot 1; waitUntil
		// polls for the swap instead of asserting it straight after setSelection.
		gallery.setSelection(1);
		TestHost.waitUntil(() -> shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId() == R.drawable.gallery_pointer_selected);
		assertEquals(R.drawable.gallery_pointer, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theTabsShowContactLocationAndReviews() {
		InPlaceDetailActivity detail = detail("1");
		detail.findViewById(R.id.btnContact).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.in_place_detail_contact_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.in_place_detail_description_layout).getVisibility());

		detail.findViewById(R.id.btnLocation).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.in_place_detail_location_layout).getVisibility());
		// The location tab's map holds exactly one marker, the place itself, counted through the
		// helper shared with SearchAndMapTest.
		assertEquals(1, SearchAndMapTest.markers(detail, R.id.in_place_detail_location_map).getChildCount());

		detail.findViewById(R.id.btnReview).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.in_place_detail_review_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.in_place_detail_location_layout).getVisibility());
		List<View> reviews = rows((ListView) detail.findViewById(R.id.in_placedetail_review_listview));
		// Place 1 has a single review, and its username text begins with the first name followed
		// by " | ".
		assertEquals(1, reviews.size());
		assertTrue(text(reviews.get(0), R.id.in_review_tv_username).startsWith("Marco | "));
		// read more unfolds a review; the row reused for the next review starts folded
		ListView reviewList = detail.findViewById(R.id.in_placedetail_review_listview);
		reviews.get(0).findViewById(R.id.in_review_tv_readmore).performClick();
		// Integer.MAX_VALUE max lines is the unfolded state after read more.
		assertEquals(Integer.MAX_VALUE, ((TextView) reviews.get(0).findViewById(R.id.in_review_tv_comment_description)).getMaxLines());
		// Handing the unfolded row back to getView as the convertView for position 0 resets it to
		// 2 lines, so a recycled row never carries over another review's unfolded text.
		View reused = reviewList.getAdapter().getView(0, reviews.get(0), reviewList);
		assertEquals(2, ((TextView) reused.findViewById(R.id.in_review_tv_comment_description)).getMaxLines());
		assertEquals("Great pizza", text(reviews.get(0), R.id.in_review_tv_comment));
		// Star 4 shown and star 5 gone means this review is drawn with four stars; the place's own
		// rating layout always has five children.
		assertEquals(View.VISIBLE, reviews.get(0).findViewById(R.id.in_review_star_image4).getVisibility());
		assertEquals(View.GONE, reviews.get(0).findViewById(R.id.in_review_star_image5).getVisibility());
		assertEquals(5, ((LinearLayout) detail.findViewById(R.id.in_place_detail_rating_layout)).getChildCount());
	}

	@Test
	public void favouriteLikeAndRatingNeedALoginThenActOnThePlace() throws Exception {
		InPlaceDetailActivity detail = detail("3");
		// Without a login, favourite, like and rate-it each start no activity and open the login
		// popup instead; ShadowDialog.reset clears the previous dialog so each pass checks only
		// its own popup.
		for (int id : new int[] { R.id.in_caorle_imgFavourite, R.id.in_placedetail_like_layout, R.id.in_place_detail_review_tv_rateit }) {
			ShadowDialog.reset();
			assertEquals(null, click(detail, id));
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.popup_iv_email));
		}

		TestHost.loggedIn(1, "Marco", "Rossi");
		// A fresh detail for place 3 is built after logging in, so the buttons act instead of
		// asking for a login.
		detail = detail("3");
		detail.findViewById(R.id.in_caorle_imgFavourite).performClick();
		// A favourite tap switches the icon to the variant of the current category, which setUp
		// fixed as eat.
		assertEquals(R.drawable.favorite_eat_icon, shadowOf(((ImageView) detail.findViewById(R.id.in_caorle_imgFavourite)).getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.in_placedetail_like_layout).performClick();
		// After one like the like layout is disabled, so a second like cannot be made from this
		// screen.
		assertFalse(detail.findViewById(R.id.in_placedetail_like_layout).isEnabled());
		// Both taps wrote local rows for entity 3, read back in insertion order: the favourite
		// first, then the like; is_local = 1 marks rows not yet uploaded, which SyncTest shows
		// being cleared after upload.
		List<HashMap<String, String>> local = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME)
				.getList("SELECT is_favorite, is_liked FROM user_feedbacks_for_entities WHERE id_entity = 3 AND is_local = 1 ORDER BY id_user_feedbacks_for_entity");
		assertEquals("1", local.get(0).get("is_favorite"));
		assertEquals("1", local.get(1).get("is_liked"));
		// a second tap takes the favourite back
		ImageView favourite = detail.findViewById(R.id.in_caorle_imgFavourite);
		favourite.performClick();
		// The second tap restores the plain icon while the view stays selected, and withdrawing
		// the favourite writes another local row with is_favorite = 0 rather than deleting the
		// first.
		assertEquals(R.drawable.favorite_icon, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		assertTrue(favourite.isSelected());
		assertEquals(1, new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME)
				.getList("SELECT * FROM user_feedbacks_for_entities WHERE id_entity = 3 AND is_local = 1 AND is_favorite = 0").size());

		// Once logged in, both rate-it and the rating layout open the review screen for place 3.
		Intent rate = click(detail, R.id.in_place_detail_review_tv_rateit);
		assertEquals(InReviewActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals("3", rate.getStringExtra("place_id"));
		assertEquals("3", click(detail, R.id.in_place_detail_rating_layout).getStringExtra("place_id"));
	}

	@Test
	public void shareCallMailAndWebSearchHandTheirIntentsOn() {
		InPlaceDetailActivity detail = detail("1");
		Intent share = click(detail, R.id.in_place_detail_share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("condiviso con #Caorle_app", share.getStringExtra(Intent.EXTRA_TEXT));
		// The dial intent carries the phone number exactly as it is stored, spaces included.
		assertEquals("tel:+39 0421 000001", click(detail, R.id.in_place_detail_phonenumber_layout).getData().toString());
		assertEquals("mailto:place1@caorle.example", click(detail, R.id.in_place_detail_gmail_layout).getDataString());
		// The website is handed to a web search as its query string instead of being opened as a
		// URI.
		Intent web = click(detail, R.id.in_place_detail_browser_layout);
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("www.caorle.example/1", web.getStringExtra("query"));
	}

	@Test
	public void navigationGoesFromTheDeviceToThePlace() {
		// deviceAt gives a GPS fix, so the navigation intent uses the device position as the start
		// and place 1's coordinates as the destination.
		TestHost.deviceAt(LocationManager.GPS_PROVIDER, 45.61, 12.87);

		InPlaceDetailActivity detail = detail("1");
		detail.findViewById(R.id.btnLocation).performClick();
		assertEquals("http://maps.google.com/maps?saddr=45.61,12.87&daddr=45.5985,12.886",
				click(detail, R.id.in_place_detail_location_navigation).getDataString());
		// With location available, the settings tap leaves the detail open, and leaving the
		// location tab and coming back still yields the same navigation target.
		detail.findViewById(R.id.in_place_detail_location_setting).performClick();
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.btnDescription).performClick();
		detail.findViewById(R.id.btnLocation).performClick();
		assertEquals("http://maps.google.com/maps?saddr=45.61,12.87&daddr=45.5985,12.886",
				click(detail, R.id.in_place_detail_location_navigation).getDataString());
	}

	@Test
	public void withLocationOffTheDetailAsksAndClosesWhenRefused() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are switched off, so the settings tap has no location and asks with an
		// alert.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		InPlaceDetailActivity detail = detail("1");
		detail.findViewById(R.id.btnLocation).performClick();
		detail.findViewById(R.id.in_place_detail_location_setting).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location services", shadowOf(ask).getTitle().toString());
		// Refusing with the negative button finishes the detail; waitUntil polls because finishing
		// is not asserted to happen inside the click.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.waitUntil(detail::isFinishing);
	}

	private static InReviewActivity review(String placeId) {
		// Unlike detail, the review screen is not made visible, because these tests only query
		// views and trigger clicks.
		return Robolectric.buildActivity(InReviewActivity.class, new Intent().putExtra("place_id", placeId)).setup().get();
	}

	@Test
	public void theReviewStarsSelectUpToTheOneTapped() {
		InReviewActivity review = review("3");
		// Tapping the third star selects stars 1 to 3 and leaves star 4 unselected; star 2 also
		// ends disabled.
		review.findViewById(R.id.iv_stars3).performClick();
		assertTrue(review.findViewById(R.id.iv_stars1).isSelected());
		assertTrue(review.findViewById(R.id.iv_stars2).isSelected());
		assertTrue(review.findViewById(R.id.iv_stars3).isSelected());
		assertFalse(review.findViewById(R.id.iv_stars2).isEnabled());
		assertFalse(review.findViewById(R.id.iv_stars4).isSelected());

		long time = SystemClock.uptimeMillis();
		View cancel = review.findViewById(R.id.in_review_btn_cancel);
		// Touch events are dispatched one at a time because cancel reacts in two steps:
		// ACTION_DOWN already clears the stars, and only ACTION_UP finishes the screen.
		cancel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(review.findViewById(R.id.iv_stars3).isSelected());
		cancel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(review.isFinishing());
	}

	@Test
	public void publishingNeedsATitleAndARating() {
		InReviewActivity review = review("3");
		View publish = review.findViewById(R.id.in_review_btn_publish);
		// awaitPopup returns the popup's text; the title is checked before the rating, so the
		// rating error only shows once a title is set.
		assertEquals("Error: Please write a title for your review.", TestHost.awaitPopup(publish::performClick));
		((EditText) review.findViewById(R.id.review_edt_title)).setText("Nice");
		assertEquals("Error: Please rate the place.", TestHost.awaitPopup(publish::performClick));
		assertFalse(review.isFinishing());
	}

	@Test
	public void aPublishedReviewShowsInThePlacesReviewsAndRating() throws Exception {
		TestHost.loggedIn(1, "Marco", "Rossi");
		InReviewActivity review = review("3");
		// Five stars, a title and a comment pass both checks, and publishing finishes the review
		// screen.
		review.findViewById(R.id.iv_stars5).performClick();
		((EditText) review.findViewById(R.id.review_edt_title)).setText("Best osteria");
		((EditText) review.findViewById(R.id.review_edt_comment)).setText("Homemade pasta.");
		review.findViewById(R.id.in_review_btn_publish).performClick();
		assertTrue(review.isFinishing());

		InPlaceDetailActivity detail = detail("3");
		// admin rate 3.0 and the new 5
		assertEquals("4.0", text(detail.getWindow().getDecorView(), R.id.in_place_detail_star_tv));
		detail.findViewById(R.id.btnReview).performClick();
		// Row 0 of the rebuilt detail's review list holds the published title and comment.
		List<View> reviews = rows((ListView) detail.findViewById(R.id.in_placedetail_review_listview));
		assertEquals("Best osteria", text(reviews.get(0), R.id.in_review_tv_comment));
		assertEquals("Homemade pasta.", text(reviews.get(0), R.id.in_review_tv_comment_description));
	}
}
