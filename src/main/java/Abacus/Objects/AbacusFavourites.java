package Abacus.Objects;

import java.util.Vector;

/**
 * A user's favourite projects, kept as project numbers, with the user's department.
 */
public class AbacusFavourites {
	public String userName = "";
	public String Department = "";
	public Vector projects = new Vector();
}
