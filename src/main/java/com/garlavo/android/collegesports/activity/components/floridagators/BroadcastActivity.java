/*
 * Lists broadcast entries and shows, for each one, only the channels it has: game, TV, online
 * video, online audio, radio and start time. A live icon appears when the game time matches the
 * current second. A tappable mobile-stream row in this screen's layout opens the radio page.
 */
package com.garlavo.android.collegesports.activity.components.floridagators;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.floridagators.BroadCast;
import com.garlavo.android.collegesports.bean.floridagators.BroatCastList;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.activity.BaseListActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BroadcastActivity extends BaseListActivity<BroatCastList, BroadCast> {
	private int selectedTabIndex;

	@Override
	public void onCreate() {
		// The layout is named before super.onCreate() runs, and broadcast_mobile_stream is looked
		// up only after that call, since the view belongs to this layout.
		setLayout("base_list_broadcast");
		super.onCreate();

		LinearLayout broadcast_mobile_stream = findViewById(R.id.broadcast_mobile_stream);
		broadcast_mobile_stream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTabIndex = 2; // Mobile Stream Tab
				startActivity("RadioPage", null);
			}
		});

	}

	@Override
	protected ArrayList<BroadCast> getItemsList(BroatCastList response) {
		// The row items are the list held inside the response wrapper.
		return response.getList();
	}

	@Override
	protected void refreshItem(View view, BroadCast item) {

		ImageView broadcast_live = view.findViewById(R.id.broadcast_live_img);
		TextView broadCastGame = view.findViewById(R.id.BroadCast_Game);
		TextView broadCastTV = view.findViewById(R.id.BroadCast_TV);
		LinearLayout broadCastTVText = view.findViewById(R.id.BroadCast_TV_TEXT);

		TextView broadCastVideo = view.findViewById(R.id.BroadCast_ONLINE_VIDEO);
		LinearLayout broadCastVideoText = view.findViewById(R.id.BroadCast_ONLINE_VIDEO_TEXT);

		TextView broadCastAudio = view.findViewById(R.id.BroadCast_ONLINE_AUDIO);
		LinearLayout broadCastAudioText = view.findViewById(R.id.BroadCast_ONLINE_AUDIO_TEXT);

		TextView broadCastRadio = view.findViewById(R.id.BroadCast_RADIO);
		LinearLayout broadCastRadioText = view.findViewById(R.id.BroadCast_RADIO_TEXT);

		TextView broadCastTime = view.findViewById(R.id.BroadCast_Time);
		// The game text is parsed as HTML, and the game view itself is shown or hidden.
		if (broadCastGame != null) {
			if (item.getGame() != null) {
				broadCastGame.setText(Html.fromHtml(item.getGame()));
				broadCastGame.setVisibility(View.VISIBLE);
			} else {
				broadCastGame.setVisibility(View.GONE);
			}
		}
		if (broadCastTV != null) {
			if (item.getTv() != null) {
				broadCastTV.setText(item.getTv());
				// For TV, video, audio and radio, the wrapping row is toggled, so the label and
				// its value appear or vanish together.
				broadCastTVText.setVisibility(View.VISIBLE);
			} else {
				broadCastTVText.setVisibility(View.GONE);
			}
		}

		if (broadCastVideo != null) {
			// Video and audio are flags: only "1" shows the fixed label, and any other value or none
			// hides the row.
			if ("1".equals(item.getOnlineVideo())) {
				broadCastVideo.setText("GatorVision.TV");
				broadCastVideoText.setVisibility(View.VISIBLE);
			} else {
				broadCastVideoText.setVisibility(View.GONE);
			}
		}

		if (broadCastAudio != null) {
			if ("1".equals(item.getOnlineAudio())) {
				broadCastAudio.setText("GatorVision.TV");
				broadCastAudioText.setVisibility(View.VISIBLE);
			} else {
				broadCastAudioText.setVisibility(View.GONE);
			}
		}
		if (broadCastRadio != null) {
			if (item.getRadio() != null) {
				broadCastRadio.setText(item.getRadio());
				broadCastRadioText.setVisibility(View.VISIBLE);
			} else {
				broadCastRadioText.setVisibility(View.GONE);
			}
		}

		if (broadCastTime != null) {
			if (item.getDate() != null) {
				// Rewrites the stored text from the pattern yyyy-MM-dd HH:mm:ss to MMM d, yyyy
				// hh:mm a. When the date is null, the text is not set.
				broadCastTime.setText(DateUtil.convert(item.getDate(), "yyyy-MM-dd HH:mm:ss", "MMM d, yyyy hh:mm a", false));

			}
		}

		Date currentDate = new Date();

		// Formatting the current time and parsing it back drops the milliseconds. A current time
		// of some second plus 450 ms becomes that second plus 0 ms, so it can equal a game time
		// parsed from the same pattern.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String currentDateS = dateFormat.format(currentDate);

		Date now = null;
		try {
			now = dateFormat.parse(currentDateS);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String gameDateText = item.getDate();

		Date gameDate = null;
		// A missing or unparseable game date leaves gameDate null, and the live icon then stays
		// hidden.
		if (gameDateText != null) {
			try {
				gameDate = dateFormat.parse(gameDateText);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The live icon appears only when the game time equals the current time to the second, and
		// is hidden otherwise.
		if (now != null && gameDate != null && now.getTime() == gameDate.getTime()) {
			broadcast_live.setVisibility(View.VISIBLE);
		} else {
			broadcast_live.setVisibility(View.GONE);
		}

	}

}
