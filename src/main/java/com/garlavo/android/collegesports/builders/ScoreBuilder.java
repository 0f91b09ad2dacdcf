/*
 * Renders a score string as a row of per-character views inside a LinearLayout. Each character
 * gets its own inflated score_number item, which shows a digit or dot drawable when getImage has
 * one and the plain character as text otherwise. The inflater comes from the activity once, in the
 * constructor.
 */
package com.garlavo.android.collegesports.builders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;

public class ScoreBuilder {

    /**
     * Indexed by digit value, so NUMBER_RESOURCES[7] is the drawable for '7'.
     */
    private static final int[] NUMBER_RESOURCES = {
            R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3,
            R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
            R.drawable.num_8, R.drawable.num_9
    };

    private LayoutInflater mLayoutInflater;

    public ScoreBuilder(BaseActivity baseActivity) {
        mLayoutInflater = LayoutInflater.from(baseActivity);
    }

    /**
     * Returns -1 for any character without a drawable, such as '-', and showScore treats that as
     * the text fallback.
     */
    public static int getImage(char c) {
        if (c == '.') {
            return R.drawable.num_dot;
        } else {
            // Character.digit also accepts non-ASCII decimal digits and returns -1 for non-digits,
            // so the bounds check admits only 0 to 9.
            int number = Character.digit(c, 10);
            if (number >= 0 && number < NUMBER_RESOURCES.length) {
                return NUMBER_RESOURCES[number];
            }
        }

        return -1;
    }

    public void showScore(String score, LinearLayout content) {
        // Old children are cleared first so a reused layout shows only this score; a blank score
        // leaves the layout empty.
        content.removeAllViews();

        if (!StringUtil.isBlankSpace(score)) {
            for (int i = 0; i < score.length(); i++) {
                // Inflated with attachToRoot false so it takes the parent's layout params and is
                // added explicitly once filled.
                View v = mLayoutInflater.inflate(R.layout.score_number, content, false);

                final char c = score.charAt(i);
                int imageRes = getImage(c);

                // characters without a digit image fall back to plain text
                if (imageRes > -1) {
                    ImageView img = v.findViewById(R.id.image);
                    img.setVisibility(View.VISIBLE);
                    img.setImageResource(imageRes);

                } else {
                    TextView txt = v.findViewById(R.id.text);
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(String.valueOf(c));
                }

                content.addView(v);
            }
        }
    }
}
