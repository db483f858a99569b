package Abacus.Objects;

/**
 * One print activity: the document, its billing values and its status ("accepted" once stamped).
 */
public class AActivity {
	public ADocument Document = new ADocument();
	public ABillingInfo BillingInfo = new ABillingInfo();
	public String Status = "";
}
