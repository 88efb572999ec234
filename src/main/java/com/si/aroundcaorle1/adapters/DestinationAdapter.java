/*
 * Binds destination rows for a ListView from string maps keyed by AroundListingActivity constants.
 * Each row shows a title, a distance, a Glide-loaded image sized to the screen width, category
 * icons and a favorite button. Recycled rows keep their looked-up views in a ViewHolderItem stored
 * as the view's tag. The shared field result points to the row currently being bound, and the
 * favorite click handler reassigns it by position. A favorite tap opens the signup popup for a
 * guest. For a logged-in user it writes a user_feedbacks_for_entities record and then calls
 * ParentActivity.refreshActivity.
 */
package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.AroundListingActivity;
import com.si.aroundcaorle1.activities.ParentActivity;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;

public class DestinationAdapter extends BaseAdapter {
    Context context;
    int layout;
    ArrayList<HashMap<String, String>> data;
    /**
     * Shared by getView and every row's click handler. It is always reassigned from data before
     * use, so it never relies on a value left by another row.
     */
    HashMap<String, String> result;

    /**
     * Keeps the caller's list itself rather than a copy. The context must be an Activity, because
     * getView casts it to one for the inflater and window manager.
     */
    public DestinationAdapter(Context context, int resource,
                              ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        this.data = arraylist;
        this.layout = resource;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell positions apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolderItem viewHolder;
        // A new row is inflated and its child views looked up once. A recycled row reuses the
        // holder from its tag, so every field below must be reset on each bind.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layout, parent, false);
            viewHolder = new ViewHolderItem();

            viewHolder.tvDestinationTitle = (TextView) convertView.findViewById(R.id.destination_title_view);
            viewHolder.tvPlaceDestinationDistance = (TextView) convertView.findViewById(R.id.destination_distance_view);
            viewHolder.ivDestination = (ImageView) convertView.findViewById(R.id.destination_imageview);
            viewHolder.ivPlaceDestinationGradient = (ImageView) convertView.findViewById(R.id.destination_imageviewGradient);

            viewHolder.ivPlaceDestinationFav = (ImageView) convertView.findViewById(R.id.destination_favoriteButton);
            viewHolder.ivPlaceFoodImage = (ImageView) convertView.findViewById(R.id.destination_food_image);
            viewHolder.ivPlaceNatureImage = (ImageView) convertView.findViewById(R.id.destination_nature_image);
            viewHolder.ivPlaceCultureImage = (ImageView) convertView.findViewById(R.id.destination_culture_image);
            viewHolder.ivPlaceFunImage = (ImageView) convertView.findViewById(R.id.destination_fun_image);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        result = data.get(position);

        // Variables for Destination image height and width based on screen
        // size.

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int nScreenWidth = displaymetrics.widthPixels;

        RelativeLayout.LayoutParams ivDestinationParams = (RelativeLayout.LayoutParams) viewHolder.ivDestination.getLayoutParams();
        ivDestinationParams.width = nScreenWidth;
        // Keeps a 1080:435 aspect ratio. For example, a 1080 px wide screen gives 435 px, and a
        // 720 px screen gives 720*435/1080 = 290 px.
        ivDestinationParams.height = (nScreenWidth * 435) / 1080;

        RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) viewHolder.ivPlaceDestinationGradient.getLayoutParams();
        gradientParams.width = nScreenWidth;
        // The gradient overlay uses the same size so that it covers the image exactly.
        gradientParams.height = (nScreenWidth * 435) / 1080;

        String sFilterCategoryString = result.get(AroundListingActivity.PLACE_FILTER);
        // PLACE_FILTER is a comma list of codes; matches are whole values, so "FU" shows only the
        // fun icon, not the food one. A reused row first hides the icons of its last place.
        viewHolder.ivPlaceFoodImage.setVisibility(View.GONE);
        viewHolder.ivPlaceNatureImage.setVisibility(View.GONE);
        viewHolder.ivPlaceCultureImage.setVisibility(View.GONE);
        viewHolder.ivPlaceFunImage.setVisibility(View.GONE);
        // PLACE_FILTER must be non-null. An empty string splits into a single empty token that
        // matches no code, so every icon stays hidden.
        String[] sPlaceCategories = sFilterCategoryString.split(",");
        for (int index = 0; index < sPlaceCategories.length; index++) {
            String sValue = sPlaceCategories[index];

            if (sValue.equalsIgnoreCase(Constants.FOOD)) {
                viewHolder.ivPlaceFoodImage.setVisibility(View.VISIBLE);
            }
            if (sValue.equalsIgnoreCase(Constants.NATURE)) {
                viewHolder.ivPlaceNatureImage.setVisibility(View.VISIBLE);
            }
            if (sValue.equalsIgnoreCase(Constants.CULTURE)) {
                viewHolder.ivPlaceCultureImage.setVisibility(View.VISIBLE);
            }
            if (sValue.equalsIgnoreCase(Constants.FUN)) {
                viewHolder.ivPlaceFunImage.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.tvDestinationTitle.setText(result.get(AroundListingActivity.TITLE));

        // DISTANCE must hold numeric text, or parseFloat throws and the row cannot be bound.
        String sDistance = ParentActivity.stringToTloatOneDecimalValueForDistance(Float.parseFloat(result.get(AroundListingActivity.DISTANCE)));

        viewHolder.tvPlaceDestinationDistance.setText("Distance " + sDistance + " Km");

        // RESULT caches the resized image on disk, so scrolling back to a row avoids decoding the
        // source image again.
        Glide.with(context).load(result.get(AroundListingActivity.IMAGE)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.ivDestination);

        // The selected flag is set inverse to the favorite state: a favorite row is unselected,
        // and a non-favorite row is selected. The click handler turns this flag into the value to
        // save.
        if (result.get(AroundListingActivity.DESTINATION_IS_FAV).equalsIgnoreCase("1")) {
            viewHolder.ivPlaceDestinationFav.setImageResource(R.drawable.favorite_appblue_icon);
            viewHolder.ivPlaceDestinationFav.setSelected(false);
        } else {// 0
            viewHolder.ivPlaceDestinationFav.setImageResource(R.drawable.favorite_icon);
            viewHolder.ivPlaceDestinationFav.setSelected(true);
        }
        // A final copy so the anonymous listener can reach this row's views.
        final ViewHolderItem item = viewHolder;

        viewHolder.ivPlaceDestinationFav
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Re-reads the row by the captured position, because result may have been
                        // moved to another row by later getView calls.
                        result = data.get(position);

                        // A user id of 0 means no one is logged in.
                        if (GlobalApplication.nLoggedinUserId == 0) {

                            PopUpClass popUpClass = new PopUpClass(context);
                            popUpClass.popupSignup();

                        } else {
                            int nFavorite;
                            // Boolean.TRUE.compareTo(FALSE) is 1 and FALSE.compareTo(FALSE) is 0.
                            // A non-favorite (selected) row therefore saves is_favorite 1, and a
                            // favorite row saves 0.
                            nFavorite = (Boolean.valueOf(item.ivPlaceDestinationFav.isSelected())).compareTo(Boolean.FALSE);

                            result = data.get(position);
                            // Update user_feedbacks_for_entities
                            String sDateTime = ParentActivity.currentDateTime();
                            SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

                            // The column names pair with aFeedColValue by index, so both arrays
                            // must stay in the same order.
                            final String[] aFeedColName = {"id_user",
                                    "user_name", "id_entity", "entity_type", "is_favorite",
                                    "is_local", "created_at", "updated_at"};
                            String[] aFeedColValue = {
                                    String.valueOf(GlobalApplication.nLoggedinUserId), GlobalApplication.sFirstname + "=|][=" + GlobalApplication.sLastname,
                                    result.get(AroundListingActivity.PLACE_ID), "P",
                                    String.valueOf(nFavorite), "1", sDateTime,
                                    sDateTime};
                            // Each tap adds a feedback row with both timestamps set to now. The
                            // search query elsewhere reads only the latest such row by updated_at.
                            oDb.saveRecord("user_feedbacks_for_entities",
                                    aFeedColName, aFeedColValue);

                            item.ivPlaceDestinationFav
                                    .setImageResource(R.drawable.favorite_appblue_icon);

                            // Rebuilds the screen through ParentActivity so that the list shows
                            // the newly saved favorite state.
                            ParentActivity.refreshActivity(context);

                        }

                    }

                });

        return convertView;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolderItem {
        TextView tvDestinationTitle;
        TextView tvPlaceDestinationDistance;
        ImageView ivDestination;
        ImageView ivPlaceNatureImage;
        ImageView ivPlaceCultureImage;
        ImageView ivPlaceFunImage;
        ImageView ivPlaceFoodImage;
        ImageView ivPlaceDestinationFav;
        ImageView ivPlaceDestinationGradient;

        ImageView ivPlace;
        ImageView ivPlaceGradient;

    }
}
