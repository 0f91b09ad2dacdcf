/*
 * Lists video highlights, binding each row's thumbnail, title, sport abbreviation and play icon,
 * and opens the video player with the clip and title when a row is tapped.
 */
package com.garlavo.android.collegesports.activity.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.Highlight;
import com.garlavo.android.framework.activity.BaseListActivity;

import java.util.ArrayList;

public class VideosActivity extends BaseListActivity<ArrayList<Highlight>, Highlight> {

    @Override
    protected ArrayList<Highlight> getItemsList(ArrayList<Highlight> response) {
        // The response is already the row list, so it is returned as is.
        return response;
    }

    @Override
    protected void refreshItem(View view, final Highlight item) {
        // Each view is looked up and set only if the row layout has it, so a layout without one of
        // these ids still binds the rest.
        View image = view.findViewById(R.id.Item_Image);
        TextView text1 = view.findViewById(R.id.Item_Text);
        TextView text2 = view.findViewById(R.id.Item_Title);
        ImageView iconPlay = view.findViewById(R.id.Image_Play_Icon);
        if (image != null) loadImage(item.getThumbnail(), image, null);
        if (text1 != null) text1.setText(item.getTitle());
        if (text2 != null) text2.setText(item.getSportAbbr());
        if (iconPlay != null) {
            iconPlay.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's item, so each row opens its own clip, and calling this
        // again on a reused view replaces the earlier listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPlayer(item.getVideoClip(), item.getTitle());
            }
        });
    }
}
