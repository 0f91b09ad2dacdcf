package garlavo.playcontrol.manager;

import garlavo.playcontrol.DefaultPlayerActivity;

/**
 * The sounds of a DefaultPlayerActivity, played as NotifiedManager plays them.
 */
public class NotifiedManager_Native extends NotifiedManager {

	public NotifiedManager_Native(DefaultPlayerActivity player) {
		super(player);
	}

}
