/*
 * Shows one tweet's title and how long ago it was posted, both read from the extras of the intent
 * that started this screen. onCreate sets the layout and then calls initUI, which binds the three
 * views and fills them at once, so the layout has to be set before any lookup.
 */
package com.garlavo.android.collegesports.activity.components;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.activity.BaseActivity;

import java.util.Date;

public class TwitterActivity extends BaseActivity {

    LinearLayout TwitterContent;
    TextView     titleText;
    TextView     dateText;

    @Override
    protected void onCreate() {
        setContentView(R.layout.twitter);
        initUI();
    }

    private void initUI() {
        TwitterContent = findViewById(R.id.twitterContent);
        titleText = findViewById(R.id.titleText);
        dateText = findViewById(R.id.dateText);
        displayTwitter();
    }

    private void displayTwitter() {
        // Both values come from the launching intent, so that intent must carry a bundle holding
        // both keys.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString(Extras.key(CONSTANT.K.TWITTER.TITLE_TEXT));
        String dateTX = bundle.getString(Extras.key(CONSTANT.K.TWITTER.DATE_TEXT));
        titleText.setText(title);
        dateText.setText(convertDate(dateTX));
    }

    private String convertDate(String feedTime) {
        Date date = DateUtil.parseTwitterDate(feedTime);
        // Returns null when the raw text can't be parsed, and that null is what dateText receives.
        return date != null ? DateUtil.getTimePassedInEnglish(date) : null;
    }
}
