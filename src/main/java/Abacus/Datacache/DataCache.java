package Abacus.Datacache;

import java.util.Vector;

/**
 * What the billing server hands out: the popup config, the activity method, the cache version and
 * the projects (AProject, each with its phases).
 */
public class DataCache {
	public PopupConfig popupconfig = new PopupConfig();
	public int activityMethod;
	public int version;
	public Vector projectList = new Vector();
}
