/*
 * Lists photo albums from a feed already parsed into a list of PhotoAlbum. Each row shows a
 * preview image, the album name and a sport label, and tapping a row sends only the album id to
 * the detail screen.
 */
package com.garlavo.android.collegesports.activity.components;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.PhotoAlbum;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.framework.activity.BaseListActivity;

import java.util.ArrayList;

public class PhotoAlbumActivity extends BaseListActivity<ArrayList<PhotoAlbum>, PhotoAlbum> {

    @Override
    protected ArrayList<PhotoAlbum> getItemsList(ArrayList<PhotoAlbum> data) {
        // The feed result is already the item list, so it is returned unchanged.
        return data;
    }

    @Override
    protected String[] getFeedOptions() {
        getConfigManager().getValue("feedUrl", getPageId(), new String[][]{});
        return new String[]{feedUrl};
    }

    @Override
    protected void refreshItem(View view, final PhotoAlbum item) {

        View Item_Image = view.findViewById(R.id.Item_Image);
        TextView Item_Text = view.findViewById(R.id.Item_Text);
        TextView Item_Title = view.findViewById(R.id.Item_Title);

        if (Item_Image != null) {
            loadImage(item.getPreviewImage(), Item_Image, null);
        }
        if (Item_Text != null) {
            Item_Text.setText(item.getAlbumName());
        }
        if (Item_Title != null) {
            // The sport abbreviation is used whenever it is non-null, even if it is empty;
            // otherwise the sport name is rendered through Html.fromHtml.
            if (item.getSportAbbr() != null) {
                Item_Title.setText(item.getSportAbbr());
            } else {
                Item_Title.setText(Html.fromHtml(item.getSportName()));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Bundle params = new Bundle();
                // Only the album id travels in the bundle, not the album object.
                params.putString(Extras.key(CONSTANT.K.GALLERY.ALBUM_ID), item.getAlbumId());
                startDetailActivity(params, true);

            }
        });
    }
}
