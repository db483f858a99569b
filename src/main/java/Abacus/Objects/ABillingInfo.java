package Abacus.Objects;

import java.util.Vector;

/**
 * The billing values an activity is stamped with.
 */
public class ABillingInfo {
	public String ProjectNumber = "";
	public String PhaseNumber = "";
	public String BillCode = "";
	public String Media = "";
	public String Notes = "";
	public Vector customFldValues = new Vector();
}
