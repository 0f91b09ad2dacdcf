package garlavo.playcontrol.manager;

import garlavo.playcontrol.DefaultPlayerActivity;

/**
 * PlayerManager's values for the status posts of PostMessageTask_Native, with the state of a
 * DefaultPlayerActivity and the message numbers. Its getters run on the post task's Timer thread.
 */
public class PlayerManager_Native extends PlayerManager {
	/**
	 * DefaultPlayerActivity's player states.
	 */
	private static final int player_status_playing = 1;
	private static final int player_status_pause = 2;

	private DefaultPlayerActivity mainPlayer;

	/**
	 * Number of the next post. A new instance is made for every schedule, so each schedule starts
	 * at 0.
	 */
	private int msgID = 0;

	public PlayerManager_Native(DefaultPlayerActivity mainPlayer) {
		super(mainPlayer);
		this.mainPlayer = mainPlayer;
	}

	/**
	 * Returns the current number and counts one up, so every post body gets the next one: 0, 1,
	 * 2...
	 */
	public int getMsgID() {
		return msgID++;
	}

	/**
	 * The player's state at the time of the post: "end", "playing", "paused" or "buffering". Every
	 * other state counts as buffering: buffering (4), and 0 before onPrepared has set playing.
	 */
	@Override
	public String getEventType() {
		if (mainPlayer.getEnd()) {
			return "end";
		}
		switch (mainPlayer.getPlayerState()) {
		case player_status_playing:
			return "playing";
		case player_status_pause:
			return "paused";
		default:
			return "buffering";
		}
	}

}
