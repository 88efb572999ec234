/*
 * Runs a two-phase sync between the app's local SQLite database and a web service, and reports
 * progress to a ResultReceiver passed in the starting intent. When the logged-in user has feedback
 * rows marked is_local = 1, those rows are posted first; the server's upload_sync_data reply
 * deletes them and then asks for master data changed since the stored last_updated_at date. A
 * sync_data reply is written table by table into the local database, after which deleted records
 * are removed and the new sync date is stored. The receiver field is shared between the starting
 * call and the later HTTP callback.
 */
package com.si.aroundcaorle1.classes;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.si.aroundcaorle1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncMasterValues extends IntentService implements HttpRequestResponse {
	
	/**
	 * Result codes sent to the receiver: RUNNING once at the start, then FINISHED or ERROR when
	 * the reply has been handled.
	 */
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_FINISHED = 1;
	public static final int STATUS_ERROR = 2;
	/**
	 * Set in onHandleIntent and read again in httpResult, so it must hold the caller's receiver
	 * before any request is started.
	 */
	ResultReceiver receiver;
	
	public SyncMasterValues() {
		// IntentService uses this name for its worker thread; intents are handled one at a time on
		// that thread.
		super(SyncMasterValues.class.getName());
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The caller must put its ResultReceiver under the "receiver" extra, because every status
		// report in this class goes through it.
		receiver = intent.getParcelableExtra("receiver");
		Bundle bundle = new Bundle();
		try {
			// get data related to user feddbacks which are stored on local.
			bundle.putString(Intent.EXTRA_TEXT, "Running");
			// RUNNING is sent before any database or network work, so the caller can show progress
			// even if the sync later fails.
			receiver.send(STATUS_RUNNING, bundle);

			// Only starts the first request; the outcome is reported later from httpResult, not
			// when this method returns.
			uploadLocalFeedbacks();
		} catch (Exception ex) {
			bundle.putString(Intent.EXTRA_TEXT, ex.toString());
			receiver.send(STATUS_ERROR, bundle);
		}
	}

	/*
	 * Uploading user feedbacks which are stored on local
	 */
	private void uploadLocalFeedbacks() {

		// getting unsynced feedbacks
		List<HashMap<String, String>> aUnsyncFeedbacks = getUnsyncFeedback(GlobalApplication.nLoggedinUserId);

		// create array of name value pair to send data on server
		if (aUnsyncFeedbacks.size() > 0) {
			// declaring list of name value pair to add the data in array form
			List<NameValuePair> unsyncDataNameValuePair = new ArrayList<NameValuePair>();

			// converting records to list of name value pair
			for (int nDataIndex = 0; nDataIndex < aUnsyncFeedbacks.size(); nDataIndex++) {
				// Each unsynced row becomes one group of form fields that share its list index.
				HashMap<String, String> hRecordData = aUnsyncFeedbacks.get(nDataIndex);
				for (String key : hRecordData.keySet()) {
					// The keys are bracketed by row index and column, so for the first row the
					// review column becomes "data[0][review]" and the second row's comment becomes
					// "data[1][comment]". The order of keys inside a row follows the HashMap and
					// is not fixed.
					unsyncDataNameValuePair.add(new BasicNameValuePair("data[" + nDataIndex + "][" + key + "]", hRecordData.get(key)));
				}
			}
			
			// starting async task to upload data to server
			try {
				JSONObject data = new JSONObject();
				// The endpoint is the web_service_url string resource with the upload path
				// appended; the master-values call builds its URL the same way.
				String sUploadSyncApi = new StringBuilder().append(getString(R.string.web_service_url)).append("/sync/uploaduserfeedbacks").toString();
				data.put("requestUrl", sUploadSyncApi);
				data.put("requestMethod", "POST");
				// The request description carries the URL, the method and the list of form pairs
				// under fixed keys that both requests in this class share.
				data.put("data", unsyncDataNameValuePair);
				// This service is handed to the task; as the HttpRequestResponse, its httpResult
				// below handles the reply.
				HttpAsyncTask httpasynctask = new HttpAsyncTask(data, this, this);
				httpasynctask.execute(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			
			// getting date when last updated to sync differences
			String sLastUpdatedDate = getLastUpdatedDate();

			// call function to sync master data from server
			syncMasterValues(sLastUpdatedDate);
		}
	}

	/*
	 * Factory method return user feedbacks stored on local
	 */
	private List<HashMap<String, String>> getUnsyncFeedback(int nLoggedinUserId) {

		// creating sql query
		String sQuery = "SELECT id_user, id_entity, entity_type, review, comment, is_liked, is_favorite FROM user_feedbacks_for_entities WHERE id_user = " + nLoggedinUserId + " AND is_local = 1";

		// getting sqlite object to accept query and execute
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		// getting list of records based on the query
		List<HashMap<String, String>> aUnsyncRecords = siSqlite.getList(sQuery);

		// returning records
		return aUnsyncRecords;
	}

	/**
	 * Reads the stored sync date from application_params. The table must have a last_updated_at
	 * row: with no rows, get(0) throws IndexOutOfBoundsException.
	 */
	private String getLastUpdatedDate() {
		String sQuery = "Select attribute_value From application_params Where attribute_name = 'last_updated_at'";
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		List<HashMap<String, String>> aAppParams = siSqlite.getList(sQuery);
		return aAppParams.get(0).get("attribute_value");
	}

	/*
	 * Calling API to sync master data from server TODO: Define exceptions to
	 * handles while communicating with server
	 */
	private void syncMasterValues(String sLastUpdatedDate) {
		try {

			JSONObject data = new JSONObject();
			List<NameValuePair> nameValuePairsData = new ArrayList<NameValuePair>();

			// The stored date tells the server to return only changes made after the last
			// successful sync, which saveRecords later replaces with the server's lastUpdatedAt.
			nameValuePairsData.add(new BasicNameValuePair("last_updated_at", sLastUpdatedDate));
			// id_language is always sent as "1".
			nameValuePairsData.add(new BasicNameValuePair("id_language", "1"));
			String sSyncApi = new StringBuilder().append(getString(R.string.web_service_url)).append("/sync/syncmastervalues").toString();
			data.put("requestUrl", sSyncApi);
			data.put("requestMethod", "POST");
			data.put("data", nameValuePairsData);
			HttpAsyncTask httpasynctask = new HttpAsyncTask(data, this, this);
			// As with the upload, the reply comes back through httpResult, where responseType
			// sync_data leads to saveRecords.
			httpasynctask.execute(data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the reply to both requests and dispatches on responseCode and responseType. Code
	 * "1" with sync_data saves the records and then reports FINISHED; code "1" with
	 * upload_sync_data chains the master-values request and reports nothing yet; code "1" with any
	 * other type reports FINISHED without saving. Any other code reports ERROR with the server's
	 * message. Malformed JSON, or a missing responseCode or responseType, reports ERROR with the
	 * exception text.
	 */
	@Override
	public void httpResult(String sResult) {

		Bundle bundle = new Bundle();
		
		try {
			JSONObject oResult = new JSONObject(sResult);
			// getString throws JSONException when the key is absent, so a reply without
			// responseCode ends in the catch below.
			if (oResult.getString("responseCode").equals("1")) {
				if (oResult.getString("responseType").equals("sync_data")) {
					saveRecords(sResult);
				}
				// If response type is upload_sync_data then delete local
				// feedbacks and get records from server
				else if (oResult.getString("responseType").equals("upload_sync_data")) {
					// The local rows are removed only after the server has answered the upload
					// with code "1", so a failed upload leaves them to be sent again next time.
					deleteLocalFeedbacks();
					// The date is read fresh here, because saveRecords has not run yet in this
					// chain.
					String sLastUpdatedDate = getLastUpdatedDate();
					syncMasterValues(sLastUpdatedDate);
					// the master data's answer reports the end
					return;
				}
			} else {
				// the server refused: nothing was saved
				bundle.putString(Intent.EXTRA_TEXT, oResult.optString("responseMessage"));
				// optString returns an empty string when the reply has no responseMessage, so the
				// receiver always gets a text value.
				receiver.send(STATUS_ERROR, bundle);
				return;
			}
			// syncing finished
			bundle.putString(Intent.EXTRA_TEXT, "Finish");
			// Also reached after saveRecords, even when saveRecords stopped early, because
			// saveRecords catches its own JSONException.
			receiver.send(STATUS_FINISHED, bundle);

		} catch (JSONException e) {
			bundle.putString(Intent.EXTRA_TEXT, e.toString());
			receiver.send(STATUS_ERROR, bundle);
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same filter as getUnsyncFeedback, the current GlobalApplication.nLoggedinUserId
	 * with is_local=1, so it removes exactly the set of rows that was uploaded, as long as the
	 * user id has not changed in between.
	 */
	private void deleteLocalFeedbacks() {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String sWhere = " WHERE id_user=" + GlobalApplication.nLoggedinUserId + " AND is_local=1";
		siSqlite.deleteRecordById("user_feedbacks_for_entities", sWhere);
	}

	/**
	 * Applies a sync_data reply in a fixed order: clear the place links, upsert each table, apply
	 * the server's deletions, then store the new sync date. Every array key must be present; a
	 * missing one throws at that step and skips the remaining steps, including the date update,
	 * while the tables already written stay written.
	 */
	private void saveRecords(String sResult) {

		try {
			JSONObject oResult = new JSONObject(sResult);
			// syncData holds one JSON array per table, each named as in the calls below.
			JSONObject oSyncData = oResult.getJSONObject("syncData");

			// delete places side data from local database
			deletePlacesCategoriesAndServicesFromLocal(oSyncData.getJSONArray("places"));

			// save and update categories
			saveCategories(oSyncData.getJSONArray("categories"));

			// save and update category_services
			saveCategoryServices(oSyncData.getJSONArray("category_services"));

			// save and update places
			savePlaces(oSyncData.getJSONArray("places"));

			// save and update place_category
			savePlaceCategories(oSyncData.getJSONArray("place_category"));

			// save and update place services
			savePlaceServices(oSyncData.getJSONArray("place_services"));

			// save and update place media
			savePlaceMedia(oSyncData.getJSONArray("place_media"));

			// save and update routes
			saveRoutes(oSyncData.getJSONArray("routes"));

			// save and update route places
			saveRoutePlaces(oSyncData.getJSONArray("route_places"));

			// save and update services
			saveServices(oSyncData.getJSONArray("services"));

			// save user feedbacks
			saveUserFeedbacks(oSyncData.getJSONArray("user_feedbacks_for_entities"));

			// delete deleted items from database
			deleteRecordsFromLocal(oSyncData.getJSONArray("deleted_records"));

			// save last updated date into database
			String updatedDate = oResult.getString("lastUpdatedAt");
			// Reached only when every step above succeeded, so a partly applied reply keeps the
			// old date and the next sync requests the same range again.
			updateSyncDate(updatedDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each table saver below follows one pattern: read every field of a record as a string, then
	 * pass parallel name and value arrays to saveRecord. A record that lacks a field throws inside
	 * the loop, is skipped, and the loop goes on to the next record.
	 */
	private void saveCategories(JSONArray aCategories) {

		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		// fieldNames and fieldValues are matched by position, so adding a column means inserting
		// it at the same index in both arrays.
		String[] fieldNames = { "id_category", "category_name", "category_color", "category_description", "category_image_path", "lft", "rgt", "id_parent", "deleted", "created_at", "updated_at" };
		String idCategory, categoryName, categoryColor, categoryDescription, categoryImagePath, lft, rgt, idParent, deleted, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aCategories.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aCategories.getJSONObject(nDataIndex);

				idCategory = oRecordData.getString("id_category");
				categoryName = oRecordData.getString("category_name");
				categoryColor = oRecordData.getString("category_color");
				categoryDescription = oRecordData.getString("category_description");
				// The JSON key differs from the column name: category_image is stored in
				// category_image_path.
				categoryImagePath = oRecordData.getString("category_image");
				lft = oRecordData.getString("lft");
				rgt = oRecordData.getString("rgt");
				idParent = oRecordData.getString("id_parent");
				deleted = oRecordData.getString("deleted");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idCategory, categoryName, categoryColor, categoryDescription, categoryImagePath, lft, rgt, idParent, deleted, createdAt, updatedAt };
				siSqlite.saveRecord("categories", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the links between categories and services, one row for each id_category_service.
	 */
	private void saveCategoryServices(JSONArray aCategoryServices) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_category_service", "id_category", "id_service", "created_at", "updated_at" };
		String idCategoryService, idCategory, idService, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aCategoryServices.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aCategoryServices.getJSONObject(nDataIndex);
				idCategoryService = oRecordData.getString("id_category_service");
				idCategory = oRecordData.getString("id_category");
				idService = oRecordData.getString("id_service");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idCategoryService, idCategory, idService, createdAt, updatedAt };
				siSqlite.saveRecord("category_services", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the full place rows, with 19 columns in the order given by fieldNames.
	 */
	private void savePlaces(JSONArray aPlaces) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_place", "place_name", "place_description", "address", "latitude", "longitude", "fb_page_id", "phone_number", "web_site", "price_range", "email", "time", "in_city", "filter", "rank", "admin_rate", "deleted", "created_at", "updated_at" };
		String idPlace, placeName, placeDescription, placeAddress, latitude, logitude, fbPageId, phoneNumber, webSite, priceRange, email, time, inCity, filter, rank, adminRate, deleted, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aPlaces.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aPlaces.getJSONObject(nDataIndex);
				idPlace = oRecordData.getString("id_place");
				placeName = oRecordData.getString("place_name");
				placeDescription = oRecordData.getString("place_description");
				// The reply names this field place_address, but it is stored in the address
				// column.
				placeAddress = oRecordData.getString("place_address");
				latitude = oRecordData.getString("latitude");
				logitude = oRecordData.getString("longitude");
				fbPageId = oRecordData.getString("fb_page_id");
				phoneNumber = oRecordData.getString("phone_number");
				webSite = oRecordData.getString("web_site");
				priceRange = oRecordData.getString("price_range");
				email = oRecordData.getString("email");
				time = oRecordData.getString("time");
				inCity = oRecordData.getString("in_city");
				filter = oRecordData.getString("filter");
				rank = oRecordData.getString("rank");
				adminRate = oRecordData.getString("admin_rate");
				deleted = oRecordData.getString("deleted");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idPlace, placeName, placeDescription, placeAddress, latitude, logitude, fbPageId, phoneNumber, webSite, priceRange, email, time, inCity, filter, rank, adminRate, deleted, createdAt, updatedAt };
				siSqlite.saveRecord("places", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores which categories each place belongs to; the deletion done at the start of saveRecords
	 * clears the old links first.
	 */
	private void savePlaceCategories(JSONArray aPlaceCategories) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_place_category", "id_place", "id_category", "is_default_category", "created_at", "updated_at" };
		String idPlaceCategory, idPlace, idCategory, isDefaultCategory, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aPlaceCategories.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aPlaceCategories.getJSONObject(nDataIndex);

				idPlaceCategory = oRecordData.getString("id_place_category");
				idPlace = oRecordData.getString("id_place");
				idCategory = oRecordData.getString("id_category");
				// The JSON key is_default goes into the is_default_category column.
				isDefaultCategory = oRecordData.getString("is_default");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idPlaceCategory, idPlace, idCategory, isDefaultCategory, createdAt, updatedAt };
				siSqlite.saveRecord("place_category", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores which services each place offers, after the same earlier clearing of old links as
	 * place_category.
	 */
	private void savePlaceServices(JSONArray aPlaceServices) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_place_service", "id_place", "id_service", "created_at", "updated_at" };
		String idPlaceServices, idPlace, idService, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aPlaceServices.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aPlaceServices.getJSONObject(nDataIndex);

				idPlaceServices = oRecordData.getString("id_place_service");
				idPlace = oRecordData.getString("id_place");
				idService = oRecordData.getString("id_service");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idPlaceServices, idPlace, idService, createdAt, updatedAt };
				siSqlite.saveRecord("place_services", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the media file entries of each place, including the default_media flag.
	 */
	private void savePlaceMedia(JSONArray aPlaceMedia) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_place_media", "id_place", "file_name", "default_media", "created_at", "updated_at" };
		String idPlaceMedia, idPlace, fileName, defaultMedia, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aPlaceMedia.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aPlaceMedia.getJSONObject(nDataIndex);

				idPlaceMedia = oRecordData.getString("id_place_media");
				idPlace = oRecordData.getString("id_place");
				fileName = oRecordData.getString("file_name");
				defaultMedia = oRecordData.getString("default_media");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idPlaceMedia, idPlace, fileName, defaultMedia, createdAt, updatedAt };
				siSqlite.saveRecord("place_media", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores route rows; two JSON keys map to columns with different names.
	 */
	private void saveRoutes(JSONArray aRoutes) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_route", "route_name", "description", "kml_file_name", "route_image", "route_type", "rank", "time", "created_at", "updated_at" };
		String idRoute, routeName, routeDescription, kmlFileName, routeImageFileName, routeType, rank, time, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aRoutes.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aRoutes.getJSONObject(nDataIndex);

				idRoute = oRecordData.getString("id_route");
				routeName = oRecordData.getString("route_name");
				// route_description goes into description, and the next line stores file_name in
				// kml_file_name.
				routeDescription = oRecordData.getString("route_description");
				kmlFileName = oRecordData.getString("file_name");
				routeImageFileName = oRecordData.getString("route_image");
				routeType = oRecordData.getString("route_type");
				rank = oRecordData.getString("rank");
				time = oRecordData.getString("time");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idRoute, routeName, routeDescription, kmlFileName, routeImageFileName, routeType, rank, time, createdAt, updatedAt };
				siSqlite.saveRecord("routes", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores which places belong to each route.
	 */
	private void saveRoutePlaces(JSONArray aRoutePlaces) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_route_place", "id_route", "id_place", "created_at", "updated_at" };
		String idRoutePlace, idRoute, idPlace, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aRoutePlaces.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aRoutePlaces.getJSONObject(nDataIndex);

				idRoutePlace = oRecordData.getString("id_route_place");
				idRoute = oRecordData.getString("id_route");
				idPlace = oRecordData.getString("id_place");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idRoutePlace, idRoute, idPlace, createdAt, updatedAt };
				siSqlite.saveRecord("route_places", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The JSON key file_name maps to the column of the same name, even though the local variable
	 * calls it an image.
	 */
	private void saveServices(JSONArray aServices) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_service", "service_name", "file_name", "created_at", "updated_at" };
		String idService, serviceName, serviceImage, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aServices.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aServices.getJSONObject(nDataIndex);
				idService = oRecordData.getString("id_service");
				serviceName = oRecordData.getString("service_name");
				serviceImage = oRecordData.getString("file_name");
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idService, serviceName, serviceImage, createdAt, updatedAt };
				siSqlite.saveRecord("services", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores feedback rows from the server, the copies of what this device uploaded included.
	 */
	private void saveUserFeedbacks(JSONArray aUserFeedbacks) {
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String[] fieldNames = { "id_user_feedbacks_for_entity", "id_user", "user_name", "id_entity", "entity_type", "review", "comment", "is_liked", "is_favorite", "is_local", "created_at", "updated_at" };
		String idUserFeddback, idUser, sUserName, idEntity, entityType, review, comment, isLiked, isFavorite, isLocal, createdAt, updatedAt;

		for (int nDataIndex = 0; nDataIndex < aUserFeedbacks.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aUserFeedbacks.getJSONObject(nDataIndex);

				// The JSON keys differ from the columns here and on the user name line:
				// id_user_feedback_for_entity goes into id_user_feedbacks_for_entity, and
				// users_name into user_name.
				idUserFeddback = oRecordData.getString("id_user_feedback_for_entity");
				idUser = oRecordData.getString("id_user");
				sUserName = oRecordData.getString("users_name");
				idEntity = oRecordData.getString("id_entity");
				entityType = oRecordData.getString("entity_type");
				review = oRecordData.getString("review");
				comment = oRecordData.getString("comment");
				isLiked = oRecordData.getString("is_liked");
				isFavorite = oRecordData.getString("is_favorite");
				// Rows from the server are stored with is_local = "0", so getUnsyncFeedback, which
				// selects is_local = 1, will not upload them again.
				isLocal = "0";
				createdAt = oRecordData.getString("created_at");
				updatedAt = oRecordData.getString("updated_at");

				String[] fieldValues = { idUserFeddback, idUser, sUserName, idEntity, entityType, review, comment, isLiked, isFavorite, isLocal, createdAt, updatedAt };
				siSqlite.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Delete deleted records from local database
	 */
	private void deleteRecordsFromLocal(JSONArray aDeletedRecords) {
		// Each entry names a table, a key column and a list of values, and becomes one
		// deleteRecordById call.
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String sTableName, sFieldName, sFieldValues;

		for (int nDataIndex = 0; nDataIndex < aDeletedRecords.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aDeletedRecords.getJSONObject(nDataIndex);

				sTableName = oRecordData.getString("table_name");
				sFieldName = oRecordData.getString("field_name");
				sFieldValues = oRecordData.getString("field_values");

				// field_values is placed inside the parentheses as it stands, so it must already
				// be a comma-separated list. For table_name routes, field_name id_route and
				// field_values "3,7", the condition is " WHERE id_route IN (3,7)".
				String sWhere = new StringBuilder().append(" WHERE ").append(sFieldName).append(" IN (").append(sFieldValues).append(")").toString();

				siSqlite.deleteRecordById(sTableName, sWhere);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Delete side data of places
	 */
	private void deletePlacesCategoriesAndServicesFromLocal(JSONArray aDeletedPlaceIds) {
		// Takes the places array of the reply, not a deleted-records list, and uses only each
		// entry's id_place.
		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		String sTableName;
		String sWhere;
		for (int nDataIndex = 0; nDataIndex < aDeletedPlaceIds.length(); nDataIndex++) {
			try {
				JSONObject oRecordData = aDeletedPlaceIds.getJSONObject(nDataIndex);
				sTableName = "place_services";
				// Both tables are cleared for the same id_place; if an entry has no id_place,
				// getString throws before either delete runs, and that entry is skipped.
				sWhere = " WHERE id_place = " + oRecordData.getString("id_place");
				siSqlite.deleteRecordById(sTableName, sWhere);

				sTableName = "place_category";
				sWhere = " WHERE id_place =" + oRecordData.getString("id_place");
				siSqlite.deleteRecordById(sTableName, sWhere);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Stores the server's lastUpdatedAt both as the param value and as its updated_at, so the next
	 * syncMasterValues call sends this date.
	 */
	private void updateSyncDate(String updatedDate) {

		SiCommon siSqlite = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String[] aFieldNames = { "attribute_value", "updated_at" };
		String[] aFieldValues = { updatedDate, updatedDate };
		// The condition starts with AND, unlike the WHERE strings passed to deleteRecordById;
		// updateRecord takes the condition in this form.
		String sWhereCondition = "AND attribute_name = 'last_updated_at'";
		siSqlite.updateRecord("application_params", aFieldNames, aFieldValues, sWhereCondition);
	}

}
