package Abacus.Objects;

/**
 * The printed document of an activity and the device it was printed on.
 */
public class ADocument {
	public String Name = "";
	public String DeviceName = "";
}
