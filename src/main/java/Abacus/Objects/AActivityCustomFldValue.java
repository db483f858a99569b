package Abacus.Objects;

/**
 * The value of one custom billing field of an activity.
 */
public class AActivityCustomFldValue {
	public String strID = "";
	public String strKey = "";
	public String strValue = "";
	public String strName = "";
}
