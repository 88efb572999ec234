/*
 * Shows the home grid of eight category tiles and sends taps on them, on the "around" button and
 * on the map icon to other screens. onCreate binds the views and may start the SyncMasterValues
 * service. The service's status codes come back through onReceiveResult, which shows or hides a
 * loading animation. loadData then copies top-level category rows from the local database onto the
 * tiles. Every tap first calls isSyncedData, which reads the stored last_updated_at value; if that
 * says no sync has happened, the tap shows a "please wait" popup, or a "no internet" popup when
 * offline, instead of navigating.
 */
package com.si.aroundcaorle1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.CustomImageView;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.ResultReceiverClass;
import com.si.aroundcaorle1.classes.SiCommon;
import com.si.aroundcaorle1.classes.SyncMasterValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListActivity extends ParentActivity implements View.OnClickListener, ResultReceiverClass.Receiver {

    /**
     * Built once in the static block and handed to ParentActivity through the constructor;
     * "requireLayout" names the layout this screen uses.
     */
    protected static Map<String, Integer> configArray;
    PopUpClass popUp;
    Button gifOutSideButton;
    CustomImageView ivEatCategory, ivDrinkCategory,
            ivStayCategory, ivBeautyCategory, ivShopCategory, ivPlayCategory, ivInfoCategory, ivEventCategory;
    ImageView ivCategoryMapView, ivCategoryList;
    RelativeLayout btnAroundCaorle, rlLoadGifLayout;
    ImageView gifView;
    LinearLayout llProgress;

    static {

    	Map<String, Integer> activityConfigArray = new HashMap<>();
    	
    	activityConfigArray.put("requireLayout", R.layout.in_category_list);
    	activityConfigArray.put("showBackButton", 0);
    	activityConfigArray.put("showHeaderDivider", 0);
    	
    	configArray = activityConfigArray;
	}

    public CategoryListActivity() {
		super(configArray);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intializeElements();

        // tvHeaderText is inherited from ParentActivity; only its colour is changed here.
        tvHeaderText.setTextColor(getResources().getColor(R.color.in_category_subheader_title));

        // The sync starts only while both global flags are true; STATUS_FINISHED clears
        // bCanStartService, so screens created later in the same process skip the sync.
        if (GlobalApplication.bCanStartService && GlobalApplication.bNetworkStatus) {

            // Wraps this activity as the receiver, so the service's status codes arrive in
            // onReceiveResult.
            ResultReceiverClass mReceiver = new ResultReceiverClass(new Handler());
            mReceiver.setReceiver(this);

            Intent intent = new Intent(Intent.ACTION_SYNC, null, this,
                    SyncMasterValues.class);
            // Passed under the key "receiver"; the service has to read the same key to report
            // back.
            intent.putExtra("receiver", mReceiver);
            startService(intent);
        }

        // Runs at once against whatever categories are already stored, without waiting for the
        // sync; tiles with no matching row keep CustomImageView's initial values.
        loadData();

        btnAroundCaorle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Same guard as the tile taps: navigate only after a sync, otherwise pick a popup
                // by network state.
                if (isSyncedData()) {
                    Intent intent = new Intent(CategoryListActivity.this, AroundListingActivity.class);
                    intent.putExtra("isRoute", "r");
                    startActivity(intent);
                } else {
                    if (GlobalApplication.bNetworkStatus) {
                        popUp.createDialog(CategoryListActivity.this, R.layout.popup_common, getString(R.string.pleasewait_text), getString(R.string.sync_text));
                    } else {
                        popUp.createDialog(CategoryListActivity.this, R.layout.popup_common, getString(R.string.error_text), getString(R.string.internet_require));
                    }
                }
            }
        });

        ivCategoryMapView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isSyncedData()) {
                    Intent mapIntent = new Intent(new Intent(getApplicationContext(), MapViewActivity.class));
                    startActivity(mapIntent);
                } else {
                    if (GlobalApplication.bNetworkStatus) {
                        popUp.createDialog(CategoryListActivity.this, R.layout.popup_common, getString(R.string.pleasewait_text), getString(R.string.sync_text));
                    } else {
                        popUp.createDialog(CategoryListActivity.this, R.layout.popup_common, getString(R.string.error_text), getString(R.string.internet_require));
                    }
                }

            }
        });

        // All eight tiles share this activity's onClick, which tells them apart by the clicked
        // view's id.
        ivEatCategory.setOnClickListener(this);
        ivDrinkCategory.setOnClickListener(this);
        ivStayCategory.setOnClickListener(this);
        ivBeautyCategory.setOnClickListener(this);
        ivShopCategory.setOnClickListener(this);
        ivPlayCategory.setOnClickListener(this);
        ivInfoCategory.setOnClickListener(this);
        ivEventCategory.setOnClickListener(this);
    }

    private void intializeElements() {

        popUp = new PopUpClass(CategoryListActivity.this);

        ivEatCategory = (CustomImageView) findViewById(R.id.in_category_iv_eat);
        ivDrinkCategory = (CustomImageView) findViewById(R.id.in_category_iv_drink);
        ivStayCategory = (CustomImageView) findViewById(R.id.in_category_iv_stay);
        ivBeautyCategory = (CustomImageView) findViewById(R.id.in_category_iv_beauty);
        ivShopCategory = (CustomImageView) findViewById(R.id.in_category_iv_shop);
        ivPlayCategory = (CustomImageView) findViewById(R.id.in_category_iv_play);
        ivInfoCategory = (CustomImageView) findViewById(R.id.in_category_iv_info);
        ivEventCategory = (CustomImageView) findViewById(R.id.in_category_iv_event);

        ivCategoryMapView = (ImageView) findViewById(R.id.category_iv_mapView);
        ivCategoryList = (ImageView) findViewById(R.id.category_iv_listView);

        btnAroundCaorle = (RelativeLayout) findViewById(R.id.in_category_btn_around);
        rlLoadGifLayout = (RelativeLayout) findViewById(R.id.gifimage_layout);
        gifView = (ImageView) findViewById(R.id.gifview);
    }

    /**
     * Opens the database at the configured path on each call and returns one map per row, keyed by
     * the column aliases id_category, category_name and category_color.
     */
    private List<HashMap<String, String>> getCategoryDetail() {

        SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

        // Keeps only top-level rows (id_parent = 0) that are not marked deleted.
        String selectCategory = "SELECT " + "c.id_category as id_category, c.category_name as category_name, c.category_color as category_color" + " FROM " + "categories" + " c " + "WHERE c.id_parent = 0 AND c.deleted = 0";

        return oDb.getList(selectCategory);
    }

    /**
     * Indexes the rows by category_name so loadData can look each tile's row up by name. If two
     * rows share a name, the later one wins. An empty list gives an empty map. Example: rows {id
     * 3, "eat"} and {id 5, "drink"} give {"eat" -> row 3, "drink" -> row 5}.
     */
    private HashMap<String, HashMap<String, String>> showCategoryDetail(List<HashMap<String, String>> aCategoryDetailArray) {

        HashMap<String, HashMap<String, String>> resultHashMap = new HashMap<>();

        for (int nDataIndex = 0; nDataIndex < aCategoryDetailArray.size(); nDataIndex++) {

            HashMap<String, String> hRecord = aCategoryDetailArray.get(nDataIndex);
            String sCategoryName = hRecord.get("category_name");

            resultHashMap.put(sCategoryName, hRecord);
        }

        return resultHashMap;
    }

    public void back(View view) {

    }

    @Override
    public void onClick(View v) {

        // The cast holds because the only views that register this listener are the eight
        // CustomImageView tiles.
        CustomImageView bClickedButton = (CustomImageView) findViewById(v.getId());

        if (isSyncedData()) {
            // A positive id means loadData found a row for this tile; otherwise the tile keeps its
            // initial values and the tap goes to the popup branch.
            if (bClickedButton.getCategoryId() > 0 && bClickedButton.getCategoryName() != "") {
                // The colour is stored globally rather than put in the Intent, so the next screen
                // has to read it from GlobalApplication.
                GlobalApplication.sCategoryColorCode = bClickedButton.getCategoryColor();

                Intent mapIntent = new Intent(new Intent(getApplicationContext(), InListingActivity.class));
                mapIntent.putExtra("category_id", bClickedButton.getCategoryId());
                mapIntent.putExtra("category_name", bClickedButton.getCategoryName());
                startActivity(mapIntent);
            } else {
                if (GlobalApplication.bNetworkStatus) {
                    popUp.createDialog(this, R.layout.popup_common, getString(R.string.pleasewait_text), getString(R.string.sync_text));
                    // Refills the tiles from the database, so a later tap can succeed once the
                    // sync has written categories.
                    loadData();
                } else {
                    popUp.createDialog(this, R.layout.popup_common, getString(R.string.error_text), getString(R.string.internet_require));
                }

            }
        } else {
            if (GlobalApplication.bNetworkStatus) {
                popUp.createDialog(this, R.layout.popup_common, getString(R.string.pleasewait_text), getString(R.string.sync_text));
                loadData();
            } else {
                popUp.createDialog(this, R.layout.popup_common, getString(R.string.error_text), getString(R.string.internet_require));
            }

        }

    }

    /**
     * Maps database names to tiles one by one: "eat", "drink", "stay", "beauty", "shop", "play",
     * "service" (which fills the info tile) and "event". A name with no row leaves its tile
     * untouched, and an empty result changes nothing.
     */
    private void loadData() {

        List<HashMap<String, String>> aCategoryDetailArray = getCategoryDetail();

        HashMap<String, HashMap<String, String>> resultHashMap = showCategoryDetail(aCategoryDetailArray);

        if (resultHashMap.size() > 0) {

            if (resultHashMap.containsKey("eat")) {
                HashMap<String, String> hCatgoryEatRecord = resultHashMap.get("eat");

                ivEatCategory.setCategoryId(Integer.parseInt(hCatgoryEatRecord.get("id_category")));
                ivEatCategory.setCategoryColor(hCatgoryEatRecord.get("category_color"));
                ivEatCategory.setCategoryName(hCatgoryEatRecord.get("category_name"));
            }

            if (resultHashMap.containsKey("drink")) {
                HashMap<String, String> hCatgoryDrinkRecord = resultHashMap.get("drink");

                ivDrinkCategory.setCategoryId(Integer.parseInt(hCatgoryDrinkRecord.get("id_category")));
                ivDrinkCategory.setCategoryColor(hCatgoryDrinkRecord.get("category_color"));
                ivDrinkCategory.setCategoryName(hCatgoryDrinkRecord.get("category_name"));
            }

            if (resultHashMap.containsKey("stay")) {
                HashMap<String, String> hCatgoryStayRecord = resultHashMap.get("stay");

                ivStayCategory.setCategoryId(Integer.parseInt(hCatgoryStayRecord.get("id_category")));
                ivStayCategory.setCategoryColor(hCatgoryStayRecord.get("category_color"));
                ivStayCategory.setCategoryName(hCatgoryStayRecord.get("category_name"));
            }

            if (resultHashMap.containsKey("beauty")) {
                HashMap<String, String> hCatgoryBeautyRecord = resultHashMap.get("beauty");

                ivBeautyCategory.setCategoryId(Integer.parseInt(hCatgoryBeautyRecord.get("id_category")));
                ivBeautyCategory.setCategoryColor(hCatgoryBeautyRecord.get("category_color"));
                ivBeautyCategory.setCategoryName(hCatgoryBeautyRecord.get("category_name"));
            }

            if (resultHashMap.containsKey("shop")) {
                HashMap<String, String> hCatgoryShopRecord = resultHashMap.get("shop");

                ivShopCategory.setCategoryId(Integer.parseInt(hCatgoryShopRecord.get("id_category")));
                ivShopCategory.setCategoryColor(hCatgoryShopRecord.get("category_color"));
                ivShopCategory.setCategoryName(hCatgoryShopRecord.get("category_name"));
            }

            if (resultHashMap.containsKey("play")) {
                HashMap<String, String> hCatgoryPlayRecord = resultHashMap.get("play");

                ivPlayCategory.setCategoryId(Integer.parseInt(hCatgoryPlayRecord.get("id_category")));
                ivPlayCategory.setCategoryColor(hCatgoryPlayRecord.get("category_color"));
                ivPlayCategory.setCategoryName(hCatgoryPlayRecord.get("category_name"));
            }

            if (resultHashMap.containsKey("service")) {
                HashMap<String, String> hCatgoryInfoRecord = resultHashMap.get("service");

                ivInfoCategory.setCategoryId(Integer.parseInt(hCatgoryInfoRecord.get("id_category")));
                ivInfoCategory.setCategoryColor(hCatgoryInfoRecord.get("category_color"));
                ivInfoCategory.setCategoryName(hCatgoryInfoRecord.get("category_name"));
            }

            if (resultHashMap.containsKey("event")) {
                HashMap<String, String> hCatgoryEatRecord = resultHashMap.get("event");

                ivEventCategory.setCategoryId(Integer.parseInt(hCatgoryEatRecord.get("id_category")));
                ivEventCategory.setCategoryColor(hCatgoryEatRecord.get("category_color"));
                ivEventCategory.setCategoryName(hCatgoryEatRecord.get("category_name"));
            }
        }
    }

    /**
     * compares last updated date and 1970-01-01 00:00:00
     *
     * @return if last updated date is greater than 1970-01-01 00:00:00 it will return true else false
     */
    private boolean isSyncedData() {

        // Stays false when no last_updated_at row exists or when parsing throws, so both cases
        // count as "not synced".
        boolean bSycedData = false;

        SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATABASEDATEFORMATE);

        String selectLastSyncDate = "SELECT " + "attribute_value" + " FROM " + "application_params" + " WHERE attribute_name = 'last_updated_at'";
        List<HashMap<String, String>> aLastUpdatedDateArray = oDb.getList(selectLastSyncDate);

        if (aLastUpdatedDateArray.size() > 0) {
            try {
                String sLastUpdatedDate = aLastUpdatedDateArray.get(0).get("attribute_value");
                Date dlastUpdatedDate = formatter.parse(sLastUpdatedDate);
                String sAbsoulateDate = "1970-01-01 00:00:00";
                // Both strings go through the same formatter, so they are read in the same time
                // zone. A stored value equal to the baseline is not greater, so it also counts as
                // not synced.
                Date dAbsoulateDate = formatter.parse(sAbsoulateDate);
                if (dlastUpdatedDate.compareTo(dAbsoulateDate) > 0) {
                    bSycedData = true;
                } else {
                    bSycedData = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return bSycedData;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // The codes come from the sync service: when it starts, when it ends and when it
        // fails. Tiles are not reloaded here; the next tap calls loadData.
        switch (resultCode) {
            case SyncMasterValues.STATUS_RUNNING: // Start Service

                rlLoadGifLayout.setVisibility(View.VISIBLE);

                // The animation is scaled to the splash dimension on both sides and is not written
                // to Glide's disk cache.
                Glide.with(this) // Load gif view
                        .load(R.drawable.caorle_splash_animation)
                        .override((int) getResources().getDimension(R.dimen.splash_webview_dimens), (int) getResources().getDimension(R.dimen.splash_webview_dimens))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(gifView);


                break;

            case SyncMasterValues.STATUS_FINISHED: // Finish Service
                rlLoadGifLayout.setVisibility(View.GONE);

                // Only success clears the flag; after STATUS_ERROR it stays true, so the sync runs
                // again the next time this screen is created.
                GlobalApplication.bCanStartService = false;

                break;
            case SyncMasterValues.STATUS_ERROR: // Sync failed: the next start of the home tries again
                rlLoadGifLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }
}
