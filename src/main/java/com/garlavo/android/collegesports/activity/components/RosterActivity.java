/*
 * Lists players from a parsed player list, showing each player's photo, shirt number and full
 * name. Tapping a row passes the Player as a serializable extra to the detail screen, where
 * RosterDetailActivity reads it. Image loading is customised so roster photos are not cached and
 * each image view carries a tag once its bitmap is shown.
 */
package com.garlavo.android.collegesports.activity.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.Player;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.framework.activity.BaseListActivity;
import com.garlavo.android.framework.image.LazyImageFetcher;

import java.util.ArrayList;

public class RosterActivity extends BaseListActivity<ArrayList<Player>, Player> {

    /**
     * Tag set on an image view after its bitmap is shown and cleared again by hide.
     */
    private static String TAG_LOADED = "LOADED";

    @Override
    protected ArrayList<Player> getItemsList(ArrayList<Player> data) {
        return data;
    }

    @Override
    protected void refreshItem(View view, final Player data) {
        View PlayerImage = view.findViewById(R.id.PlayerImage);
        TextView PlayerNumber = view.findViewById(R.id.PlayerNumber);
        TextView PlayerName = view.findViewById(R.id.PlayerName);

        if (PlayerImage != null) {
            loadImage(data.getImage(), PlayerImage, null);
        }
        if (PlayerNumber != null) {
            // Both texts come from Player's static helpers, so the formatting matches the player
            // detail screen.
            PlayerNumber.setText(Player.generateShirtNumber(data));
        }
        if (PlayerName != null) {
            PlayerName.setText(Player.generateFullName(data));
        }

        // Replaced on every refresh so a recycled row opens the player it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putSerializable(Extras.key(CONSTANT.K.ROSTER.PLAYER), data);
                startDetailActivity(bundle);
            }
        });
    }

    @Override
    protected LazyImageFetcher.ImageOptions getImageOptions() {
        LazyImageFetcher.ImageOptions options = super.getImageOptions();
        options.cacheImages = false;
        return options;
    }

    @Override
    protected LazyImageFetcher.ImageTask getImageTask(String url, View imageView, ProgressBar progressBar) {
        return new LazyImageFetcher.ImageTask(url, imageView, progressBar) {
            @Override
            public void hide() {
                this.imageView.setTag(null);
            }

            @Override
            public void show(Bitmap bitmap) {
                super.show(bitmap);
                this.imageView.setTag(TAG_LOADED);
            }

            @Override
            public boolean hasPriority() {
                return true;
            }

        };
    }
}
