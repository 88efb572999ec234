/*
 * Screen for writing a review of a place: a title, a comment and a one-to-five star rating, saved
 * to a local database. onCreate reads the place id from the launching intent, finds the views,
 * tints them with the category colour from GlobalApplication and routes clicks on both buttons and
 * all five stars to onClick. onClick keeps a string rating in step with the stars, and on publish
 * it checks the form and writes one row through SiCommon before closing. Cancel is handled by its
 * own touch listener, which resets the form on press and closes the screen on release.
 */
package com.si.aroundcaorle1.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InReviewActivity extends ParentActivity implements View.OnClickListener {

	/**
	 * Filled once by the static block before any instance exists and handed to the parent
	 * constructor; its only entry maps requireLayout to the in_review layout.
	 */
	protected static Map<String, Integer> configArray;

	static {
		Map<String, Integer> activityConfigArray = new HashMap<String, Integer>();
		activityConfigArray.put("requireLayout", R.layout.in_review);
		configArray = activityConfigArray;
	}

	LinearLayout inReviewSubHeaderLayout;
	Button cancelBtn, publishBtn;
	ImageView ivFirstStar, ivSecondStar, ivThirdStar, ivForthStar, ivFifthStar;
	EditText edtTitle, edtComment;
	/**
	 * Empty means no rating chosen, otherwise one of "1.0" to "5.0"; publishing is refused while
	 * it is empty.
	 */
	String sStarRateValue = "";
	/**
	 * Taken from the place_id intent extra and saved as id_entity.
	 */
	String sPlaceID = "";
	PopUpClass popUp;

	public InReviewActivity() {
		super(configArray);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before applyTheme and the listener calls below, which all use the fields it
		// assigns.
		intializeElements();
		sPlaceID = getIntent().getStringExtra("place_id");
		applyTheme();
		cancelBtn.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
		ivFirstStar.setOnClickListener(this);
		ivSecondStar.setOnClickListener(this);
		ivThirdStar.setOnClickListener(this);
		ivForthStar.setOnClickListener(this);
		ivFifthStar.setOnClickListener(this);
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so for cancel the view's own click
				// handling, and with it onClick, does not run; cancelling happens entirely here.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				{
					// On press the form is wiped: both texts cleared, rating emptied, and every
					// star re-enabled and deselected so none stays locked by a higher one.
					edtTitle.getText().clear();
					cancelBtn.setTextColor(Color.WHITE);
					publishBtn.setTextColor(getResources().getColor(
							R.color.gray_header));
					edtComment.getText().clear();
					sStarRateValue = "";
					ivFirstStar.setEnabled(true);
					ivSecondStar.setEnabled(true);
					ivThirdStar.setEnabled(true);
					ivForthStar.setEnabled(true);
					ivFifthStar.setEnabled(true);
					ivFirstStar.setSelected(false);
					ivSecondStar.setSelected(false);
					ivThirdStar.setSelected(false);
					ivForthStar.setSelected(false);
					ivFifthStar.setSelected(false);
					cancelBtn.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
				}
					break;
				case MotionEvent.ACTION_UP:
				{
					// On release the button colours are restored and the screen closes without
					// saving.
					cancelBtn.setBackgroundColor(Color.parseColor("#ffffff"));
					cancelBtn.setTextColor(getResources().getColor(
							R.color.gray_header));
					finish();
				}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private void intializeElements() {
		popUp = new PopUpClass(this);
		inReviewSubHeaderLayout = (LinearLayout) findViewById(R.id.in_review_subheader);
		cancelBtn = (Button) findViewById(R.id.in_review_btn_cancel);
		publishBtn = (Button) findViewById(R.id.in_review_btn_publish);
		// Color.parseColor throws if the shared colour string cannot be parsed, here and in
		// applyTheme.
		publishBtn.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		publishBtn.setTextColor(Color.WHITE);
		ivFirstStar = (ImageView) findViewById(R.id.iv_stars1);
		ivSecondStar = (ImageView) findViewById(R.id.iv_stars2);
		ivThirdStar = (ImageView) findViewById(R.id.iv_stars3);
		ivForthStar = (ImageView) findViewById(R.id.iv_stars4);
		ivFifthStar = (ImageView) findViewById(R.id.iv_stars5);
		edtTitle = (EditText) findViewById(R.id.review_edt_title);
		edtComment = (EditText) findViewById(R.id.review_edt_comment);

	}

	private void applyTheme() {
		// tvHeaderText and vHeaderDivider are inherited fields and are used only after
		// super.onCreate has run.
		tvHeaderText.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		vHeaderDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		inReviewSubHeaderLayout.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		publishBtn.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
	}

	@Override
	public void onClick(View v) {
		// Each star toggles itself. Selecting star n selects and disables every lower star;
		// deselecting it re-enables only star n-1 and sets the rating to n-1. Example: tap 3 gives
		// stars 1 to 3 on, 1 and 2 disabled, "3.0"; tap 3 again turns star 3 off, re-enables star
		// 2, keeps star 1 disabled, and gives "2.0".
		switch (v.getId()) {
		case R.id.iv_stars1: {
			// Star 1 has no lower star, so turning it off clears the rating entirely.
			ivFirstStar.setSelected(!ivFirstStar.isSelected());
			if (ivFirstStar.isSelected()) {
				sStarRateValue = "1.0";
			} else {
				sStarRateValue = "";
			}
			break;
		}
		case R.id.iv_stars2: {
			ivSecondStar.setSelected(!ivSecondStar.isSelected());
			if (ivSecondStar.isSelected()) {
				ivFirstStar.setEnabled(false);
				ivFirstStar.setSelected(true);
				sStarRateValue = "2.0";
			} else {
				ivFirstStar.setEnabled(true);
				sStarRateValue = "1.0";
			}
			break;
		}
		case R.id.iv_stars3: {
			ivThirdStar.setSelected(!ivThirdStar.isSelected());
			if (ivThirdStar.isSelected()) {
				ivFirstStar.setEnabled(false);
				ivSecondStar.setEnabled(false);
				ivFirstStar.setSelected(true);
				ivSecondStar.setSelected(true);
				sStarRateValue = "3.0";
			} else {
				ivSecondStar.setEnabled(true);
				sStarRateValue = "2.0";
			}
			break;
		}
		case R.id.iv_stars4: {
			ivForthStar.setSelected(!ivForthStar.isSelected());
			if (ivForthStar.isSelected()) {
				ivFirstStar.setEnabled(false);
				ivSecondStar.setEnabled(false);
				ivThirdStar.setEnabled(false);
				ivFirstStar.setSelected(true);
				ivSecondStar.setSelected(true);
				ivThirdStar.setSelected(true);
				sStarRateValue = "4.0";
			} else {
				ivThirdStar.setEnabled(true);
				sStarRateValue = "3.0";
			}
			break;
		}
		case R.id.iv_stars5: {
			ivFifthStar.setSelected(!ivFifthStar.isSelected());
			if (ivFifthStar.isSelected()) {
				ivFirstStar.setEnabled(false);
				ivSecondStar.setEnabled(false);
				ivThirdStar.setEnabled(false);
				ivForthStar.setEnabled(false);
				ivFirstStar.setSelected(true);
				ivSecondStar.setSelected(true);
				ivThirdStar.setSelected(true);
				ivForthStar.setSelected(true);
				sStarRateValue = "5.0";
			} else {
				ivForthStar.setEnabled(true);
				sStarRateValue = "4.0";
			}
			break;
		}
		case R.id.in_review_btn_publish:
			// Title and comment are packed into one JSON string that goes into the comment column.
			JSONObject jReviewDetail = new JSONObject();
			try {
				jReviewDetail.put("title", edtTitle.getText().toString());
				jReviewDetail.put("comment", edtComment.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The title must be non-empty first; only then is a missing rating reported, so one
			// dialog shows per tap.
			if (edtTitle.getText().length() == 0) {
				popUp.createDialog(this,
						R.layout.popup_common,
						"Error", getString(R.string.plz_fill_values));
			}
			else if (sStarRateValue == "") {
				popUp.createDialog(this,
						R.layout.popup_common,
						"Error", getString(R.string.plz_rate));
			} else {
				// One timestamp is used for both created_at and updated_at.
				String sDateTime = currentDateTime();
				SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
						Constants.DBNAME);
				// fieldNames and fieldValues are parallel arrays: the value at each index goes
				// into the column at the same index, so their order must stay in step.
				String[] fieldNames = { "id_user", "user_name", "id_entity",
						"entity_type", "review", "comment", "is_local",
						"created_at", "updated_at" };
				// first and last name are stored joined by the "=|][=" separator
				String[] fieldValues = {
						String.valueOf(GlobalApplication.nLoggedinUserId),
						GlobalApplication.sFirstname + "=|][="
								+ GlobalApplication.sLastname, sPlaceID, "P",
						sStarRateValue, jReviewDetail.toString(), "1",
						sDateTime, sDateTime };
				// The rating string goes into the review column. The screen closes after this
				// call; a failed check above leaves it open with the dialog.
				oDb.saveRecord("user_feedbacks_for_entities", fieldNames,
						fieldValues);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
