package Abacus.Datacache;

/**
 * The popup's limits and display defaults as the data cache gives them.
 */
public class PopupConfig {
	public int maxBatchCount;
	public int maxBatchPrintTimeOut;
	public int maxSnoozeClicks;
	public int maxSnoozeTime;
	public int display_project_pref;
	public int display_phase_pref;
	public boolean lock_serversettings;
}
