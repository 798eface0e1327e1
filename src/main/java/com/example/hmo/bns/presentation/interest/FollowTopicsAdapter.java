/*
 * Shows a mixed grid of followable topics and cities, and keeps the user's picks in two lists that
 * the owning screen reads back when saving. Each item's FollowType picks a view type, and the view
 * type picks a holder: topics and cities get clickable chips, while headers and unknown types get
 * an empty view. Binding a chip checks both the in-memory selection and the local database, so
 * items already followed are painted as selected and added to the selection as they are bound. A
 * click flips the chip's colours, adds or removes the item, then tells the OnClickListener so the
 * screen can update its buttons. load replaces the list wholesale, while append and
 * removeAndAppend skip any city whose id is already listed.
 */
package com.example.hmo.bns.presentation.interest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.FollowData;
import com.example.hmo.bns.bnsingup.FollowType;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FollowTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "#Follow#";
    /**
     * View-type codes returned by getItemViewType; 0 is returned for any other follow type and,
     * like the header code, maps to an empty holder.
     */
    private static final int INDEX_TOPIC = 1, INDEX_CITY = 2, INDEX_CITY_HEADER = 3;
    private final Context context;
    /**
     * Rows in display order; an index in this list is the adapter position.
     */
    private final List<FollowData> currentList = new ArrayList<>();
    /**
     * Topics the user has picked, matched with equals in the topic holder; filled by clicks and by
     * binding topics the database marks as followed.
     */
    private final List<Topic> selectedTopics = new ArrayList<>();
    /**
     * Cities the user has picked; most membership checks on this list compare by id rather than by
     * object.
     */
    private final List<City> selectedCities = new ArrayList<>();
    private final OnClickListener onClickListener;

    private int lastTopicsIndex = -1;


    public FollowTopicsAdapter(OnClickListener onClickListener, Context context) {
        this.onClickListener = onClickListener;
        this.context = context;
    }

    /**
     * Collects the ids of the given cities in order, for id-based membership tests.
     */
    private List<Integer> getCityListOfIds(List<City> data) {
        List<Integer> clist = new ArrayList<>();
        for (City c : data) {
            clist.add(c.getId());
        }
        return clist;
    }

    /**
     * Returns the city ids of the CITY entries only, ignoring topics and headers; for example
     * [city 5, header, city 9] gives [5, 9].
     */
    private List<Integer> getFollowDataListOfIds(List<FollowData> data) {
        List<Integer> clist = new ArrayList<>();
        for (FollowData c : data) {
            if (c.getFollowType() == FollowType.CITY) {
                clist.add(c.getCity().getId());
            }

        }

        return clist;
    }

    public void append(List<FollowData> data) {
        for (FollowData d : data) {
            // Recomputed for each item so a city added earlier in the same call is seen, which
            // also drops a repeated id inside data.
            List<Integer> cityListOfIds = getFollowDataListOfIds(currentList);
            // Only cities and headers are appended; topic entries in data are skipped. Each insert
            // notifies its own position so rows appear one by one.
            if (d.getFollowType() == FollowType.CITY && !cityListOfIds.contains(d.getCity().getId())) {
                currentList.add(d);
                notifyItemInserted(currentList.size() - 1);
            } else if (d.getFollowType() == FollowType.HEADER) {
                currentList.add(d);
                notifyItemInserted(currentList.size() - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return currentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        FollowData item = currentList.get(position);
        switch (item.getFollowType()) {
            case TOPIC:
                return INDEX_TOPIC;

            case CITY:
                return INDEX_CITY;

            case HEADER:
                return INDEX_CITY_HEADER;

            default:
                return 0;
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees later clicks and any
     * change it makes affects this adapter.
     */
    public List<City> getSelectedCities() {
        return selectedCities;
    }

    public List<Topic> getSelectedTopics() {
        return selectedTopics;
    }

    /**
     * Replaces every row with data but leaves both selection lists as they are, then redraws the
     * whole list.
     */
    public void load(List<FollowData> data) {
        currentList.clear();
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Empty holders are not bound since they have no content.
        if (holder instanceof TopicViewHolder) {
            ((TopicViewHolder) holder).bind(currentList.get(position));
        } else if (holder instanceof CityViewHolder) {
            ((CityViewHolder) holder).bind(currentList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case INDEX_TOPIC:
                return new TopicViewHolder(Utils.getView(parent, R.layout.item_follow_topic));

            case INDEX_CITY:
                return new CityViewHolder(Utils.getView(parent, R.layout.item_follow_city));

            // Headers share the empty layout with any unknown type, so a header row shows no text.
            case INDEX_CITY_HEADER:
            default:
                return new EmptyViewHolder(Utils.getView(parent, R.layout.view_empty));
        }
    }

    /**
     * Rebuilds the list as the selected cities first, then the cities from data, dropping repeated
     * ids and every non-city entry. It also merges the cities the local database returns into
     * selectedCities, and inserts into the caller's data list, so data is changed in place.
     */
    public void removeAndAppend(List<FollowData> data) {
        currentList.clear();
        notifyDataSetChanged();
        //get all followed cities
        List<City> bdCities = DBS.getAllFollowedLocal(0, context);
        // Adds each database city whose id is not yet selected, so calling this again does not
        // duplicate entries.
        for (int x = 0; x < bdCities.size(); x++) {
            City c = bdCities.get(x);
            if (!getCityListOfIds(selectedCities).contains(c.getId()))
                selectedCities.add(c);
        }

        //populate selected cities in load data as well
        for (int y = 0; y < selectedCities.size(); y++) {
            //place cities as first in list
            City selectedCity = selectedCities.get(y);
            FollowData selectedCityData = new FollowData(selectedCity, FollowType.CITY);
            // currentList was cleared above, so this check finds no ids and every selected city is
            // inserted.
            if (!getFollowDataListOfIds(currentList).contains(selectedCity.getId())) {
                if (data.isEmpty()) {
                    data.add(selectedCityData);
                } else {
                    // Inserting at y keeps selected cities at the front in their selected order:
                    // with selected [A, B] and data [X], data becomes [A, B, X].
                    if (data.size() >= y)
                        data.add(y, selectedCityData);
                    else
                        data.add(selectedCityData);
                }

            }
        }


        //APPEND DATA
        for (FollowData d : data) {
            List<Integer> cityListOfIds = getFollowDataListOfIds(currentList);
            // Keeps only cities with a new id: if data holds city A twice, the second copy is
            // skipped, and headers and topics never reach the list here.
            if (d.getFollowType() == FollowType.CITY && !cityListOfIds.contains(d.getCity().getId())) {
                currentList.add(d);
                notifyItemInserted(currentList.size() - 1);
            }
        }
    }

    /**
     * Called after each chip click, once the selection lists have been updated.
     */
    public interface OnClickListener {
        void onClick(FollowData data);
    }

    public interface OnBindListener {
        void onBindFinish();
    }

    /**
     * Chip for one topic; reads and changes the adapter's selectedTopics.
     */
    protected class TopicViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textViewTopic;
        private final View root;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            root = itemView.findViewById(R.id.root);
        }

        private void toggleTopic(Topic topic, FollowData data, View view) {
            // Membership uses the list's contains, so it depends on how Topic defines equality.
            if (!selectedTopics.contains(topic)) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24_red);
                root.setBackground(drawable);
                selectedTopics.add(topic);

            } else {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.color_text));
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24);
                root.setBackground(drawable);
                selectedTopics.remove(topic);
            }
            // Runs after the list changes so the listener sees the new selection.
            onClickListener.onClick(data);
        }

        public void bind(FollowData data) {
            Topic topic = data.getTopic();
            // A topic the database marks as followed is drawn as selected and copied into
            // selectedTopics, so merely binding it seeds the selection that is later saved.
            if (selectedTopics.contains(topic) || DBS.isTopicFollowedOrUnfollowed(topic.getId(), true)) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24_red);
                root.setBackground(drawable);
                // Guards the add because the same row can be bound many times while scrolling.
                if (!selectedTopics.contains(topic))
                    selectedTopics.add(topic);
            } else {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.colorOnSurface));
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24);
                root.setBackground(drawable);
            }
            // The listener is reset on every bind because recycled holders move between items.
            itemView.setOnClickListener(v -> toggleTopic(topic, data, v));
            textViewTopic.setText(topic.getTitle());
        }


    }

    protected class CityViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textViewTopic, textViewState;
        private final View root;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            textViewState = itemView.findViewById(R.id.textViewState);
            root = itemView.findViewById(R.id.root);
        }

        /**
         * Adding tests the list with contains, while removal goes by id through
         * removeCityFromSelected.
         */
        private void toggleCity(City city, FollowData data, View view) {
            if (!selectedCities.contains(city)) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                textViewState.setTextColor(context.getResources().getColor(R.color.white));
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24_red);
                root.setBackground(drawable);
                selectedCities.add(city);

            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24);
                root.setBackground(drawable);
                textViewTopic.setTextColor(context.getResources().getColor(R.color.color_text));
                textViewState.setTextColor(context.getResources().getColor(R.color.color_text));
                removeCityFromSelected(city.getId());
            }
            onClickListener.onClick(data);
        }

        public void bind(FollowData data) {
            City city = data.getCity();
            textViewTopic.setText(city.getName());
            textViewState.setText(city.getState());


            // Compares by id, so a City object from a fresh load still counts as selected; a city
            // the local database follows is shown as selected and added to selectedCities.
            if (getCityListOfIds(selectedCities).contains(city.getId()) || DBS.isLocalCityFollowed(city.getId())) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                textViewState.setTextColor(context.getResources().getColor(R.color.white));
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24_red);
                root.setBackground(drawable);
                if (!getCityListOfIds(selectedCities).contains(city.getId())) {
                    selectedCities.add(city);
                }

            } else {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.color_text));
                textViewState.setTextColor(context.getResources().getColor(R.color.color_text));
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.card_edge_radius_24);
                root.setBackground(drawable);
            }
            // Set on every bind so a recycled holder toggles the city it now shows.
            itemView.setOnClickListener(v -> toggleCity(city, data, v));
        }
    }

    protected class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind() {

        }
    }

    /**
     * Removes only the first city with this id and stops; does nothing when the id is absent.
     */
    private void removeCityFromSelected(int id) {
        for (int x = 0; x < selectedCities.size(); x++) {
            if (selectedCities.get(x).getId() == id) {
                selectedCities.remove(x);
                return;
            }
        }
    }



}
