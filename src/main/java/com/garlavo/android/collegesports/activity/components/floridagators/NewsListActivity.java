/*
 * Lists news items from the feed. init first rewrites the feed URL for certain track and
 * cross-country sport codes, adding a season parameter. Each row shows the item's image and its
 * HTML-formatted title and sport name. Tapping a row opens the detail screen with the whole item
 * passed as a serializable extra.
 */
package com.garlavo.android.collegesports.activity.components.floridagators;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.NewsItem;
import com.garlavo.android.collegesports.bean.NewsList;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.framework.activity.BaseListActivity;

import java.util.ArrayList;

import garlavo.playcontrol.util.Log;

public class NewsListActivity extends BaseListActivity<NewsList, NewsItem> {

    @Override
    protected void init() {
        super.init();
        Log.i(feedUrl);

        // Worked example: for a URL ending in "?abcde=tracw", startplace points at '?', and seven
        // characters later the substring is "tracw". Only an exact, case-insensitive match of
        // everything after that point triggers a rewrite, so an extra parameter after the code
        // disables it.
        int startplace = feedUrl.indexOf("?");// get string start position
        String sportAbbr = null;
        if (startplace != -1) {
            sportAbbr = feedUrl.substring(startplace + 7);// value after the 7-character query prefix
            Log.i(sportAbbr);
        }
        if ("tracw".equalsIgnoreCase(sportAbbr)){
            // String.replace rewrites every occurrence of the code in the URL, so "?abcde=tracw"
            // becomes "?abcde=track&season=2011"; the women's and men's codes map to the same
            // query.
            feedUrl = feedUrl.replace("tracw", "track&season=2011");
        }
        if ("tracm".equalsIgnoreCase(sportAbbr)){
            feedUrl = feedUrl.replace("tracm", "track&season=2011");
        }
        if ("crosm".equalsIgnoreCase(sportAbbr)){
            feedUrl = feedUrl.replace("crosm", "cross&season=2011");
        }
        if ("crosw".equalsIgnoreCase(sportAbbr)){
            feedUrl = feedUrl.replace("crosw", "cross&season=2011");
        }
    }

    @Override
    protected ArrayList<NewsItem> getItemsList(NewsList items) {
        return items.getList();
    }

    @Override
    protected void refreshItem(View view, final NewsItem item) {
        View imageView = view.findViewById(R.id.Item_Image);
        TextView textView1 = view.findViewById(R.id.Item_Text1);
        TextView textView2 = view.findViewById(R.id.Item_Text2);
        // Each view is optional, so item layouts without an image or a second text line still
        // bind.
        if (imageView != null) {
            loadImage(item.getImage(), imageView, null);
        }
        if (textView1 != null) {
            // Titles and sport names may hold HTML entities or tags, which fromHtml renders rather
            // than showing them raw.
            textView1.setText(Html.fromHtml(item.getTitle()));
        }
        if (textView2 != null) {
            textView2.setText(Html.fromHtml(item.getSportName()));
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putSerializable(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_DETAIL), item);
                startDetailActivity(extras);
            }
        });
    }
}
