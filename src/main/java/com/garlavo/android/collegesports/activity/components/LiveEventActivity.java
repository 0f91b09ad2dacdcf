package com.garlavo.android.collegesports.activity.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.activity.AudioListActivity;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.bean.LiveEvent;
import com.garlavo.android.collegesports.bean.Sport;
import com.garlavo.android.common.util.StringUtil;

import java.util.ArrayList;

/**
 * This is the live event page implementation. It shows all live events in the list.
 * Events that are live and have a publish point show an audio button.
 *
 */
public class LiveEventActivity extends AudioListActivity<ArrayList<LiveEvent>, LiveEvent> {

    @Override
    protected ArrayList<LiveEvent> getItemsList(ArrayList<LiveEvent> liveEvents) {
        // Events are shown in feed order, with no filtering or sorting.
        return liveEvents;
    }

    @Override
    protected void refreshItem(View view, final LiveEvent item) {
        View eventImageView = view.findViewById(R.id.Item_Image);
        TextView eventDescView = view.findViewById(R.id.Item_Text1);
        TextView eventDateTime = view.findViewById(R.id.Item_Text2);
        TextView eventSportsName = view.findViewById(R.id.Item_Text3);
        if (eventImageView != null) {
            loadImage(item.getImage(), eventImageView, null);
        }
        if (eventDescView != null) {
            eventDescView.setText(item.getName());
        }
        // Keeps only the first 10 characters of the begin date time, followed by the game time. A
        // shorter value throws StringIndexOutOfBoundsException.
        if (eventDateTime != null) {
            // Set Event date time
            eventDateTime.setText(item.getBeginDateTime().substring(0, 10) + " " + item.getGameDateTime());
        }
        if (eventSportsName != null) {
            // Set Sport name by sport id
            Sport sport = getSportById(item.getSportId());
            // An unknown sport id leaves the sport name text as it was.
            if (sport != null) {
                eventSportsName.setText(sport.getName());
            }
        }

        // get play url if any
        final String audioUrl = item.getPublishPoint();
        // The audio button is shown only for live events with a non-blank publish point, where
        // isLive equals "true" ignoring case. Otherwise its visibility is not changed here.
        if (!StringUtil.isBlankSpace(audioUrl) && item.getIsLive() != null && item.getIsLive().equalsIgnoreCase("true")) {
            Button audioBtn = view.findViewById(R.id.AudioBtn);
            if (audioBtn != null) {
                // set click listener for audio playing
                audioBtn.setOnClickListener(getAudioButtonClickListener(view, audioUrl));

                // show audio button if it has
                audioBtn.setVisibility(View.VISIBLE);
            }
        }
        // Called for every row, whether or not the button was shown.
        showAudioIfPlaying(view, audioUrl);
    }

    // this is to get a specific sport within the selected sport id of the group
    private Sport getSportById(String sportId) {
        // Sport ids are matched ignoring case, the first match wins, and null means no match. The
        // cast requires the custom data to be a CustomData.
        CustomData customData = (CustomData) getCustomData();
        ArrayList<Sport> sports = customData.getSports();
        Sport found = null;
        for (Sport sport : sports) {
            if (sport.getSportId().equalsIgnoreCase(sportId)) {
                found = sport;
                break;
            }
        }
        return found;
    }

    /**
     * Returns null when the view is null, has no container, or the container is not a ViewGroup.
     */
    protected ViewGroup getAudioPlayerContainer(View parentView) {
        if (parentView != null) {
            View container = parentView.findViewById(R.id.AudioPlayerContainer);
            if(container instanceof ViewGroup) {
                return (ViewGroup) container;
            }
        }
        return null;
    }

}
