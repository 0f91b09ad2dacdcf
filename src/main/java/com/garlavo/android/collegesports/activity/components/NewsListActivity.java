/*
 * Lists news items from a NewsList feed, with each row showing an image, a title and a sport name.
 * Tapping a row passes the whole NewsItem as a serializable extra under the same key that
 * NewsDetailActivity.getOriginalData reads.
 */
package com.garlavo.android.collegesports.activity.components;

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

public class NewsListActivity extends BaseListActivity<NewsList, NewsItem> {

    @Override
    protected ArrayList<NewsItem> getItemsList(NewsList data) {
        return data.getList();
    }

    @Override
    protected void refreshItem(View view, final NewsItem data) {
        View Item_Image = view.findViewById(R.id.Item_Image);
        TextView Item_Text1 = view.findViewById(R.id.Item_Text1);
        TextView Item_Text2 = view.findViewById(R.id.Item_Text2);

        if (Item_Image != null) {
            loadImage(data.getImage(), Item_Image, null);
        }
        if (Item_Text1 != null) {
            Item_Text1.setText(Html.fromHtml(data.getTitle()));
        }
        if (Item_Text2 != null) {
            Item_Text2.setText(Html.fromHtml(data.getSportName()));
        }

        // The listener is set again on every refresh, replacing the earlier one, so a reused row
        // opens the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_DETAIL), data);
                startDetailActivity(bundle);
            }
        });
    }
}
