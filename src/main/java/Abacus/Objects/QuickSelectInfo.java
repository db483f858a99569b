package Abacus.Objects;

/**
 * One stored quick selection: the billing values kept under a user's key.
 */
public class QuickSelectInfo {
	public String key;
	public String project;
	public String phase;
	public String billcode;
	public String notes;
	public String customField;
	public boolean isActive = false;
}
