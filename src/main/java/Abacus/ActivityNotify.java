package Abacus;

import Abacus.Objects.ActivityList;

/**
 * Told of each activity list that the local listener receives.
 */
public interface ActivityNotify {
	void OnNewActivity(ActivityList list);
}
