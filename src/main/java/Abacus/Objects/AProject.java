package Abacus.Objects;

import java.util.Vector;

/**
 * A billable project from the data cache with its phases. toString gives the text the lists show,
 * chosen by displaypref.
 */
public class AProject {
	public static final int PROJECT_DISPLAY_OPTION_BY_NAME = 1;
	public static final int PROJECT_DISPLAY_OPTION_BY_NUMBER = 2;
	public static final int PROJECT_DISPLAY_OPTION_NAMENUMBER = 3;
	public static final int PROJECT_DISPLAY_OPTION_NUMBERNAME = 4;

	public String number = "";
	public String name = "";
	public int displaypref = PROJECT_DISPLAY_OPTION_NUMBERNAME;
	public Vector phases = new Vector();

	public String toString()
	{
		switch(displaypref)
		{
			case PROJECT_DISPLAY_OPTION_BY_NAME:
				return name;
			case PROJECT_DISPLAY_OPTION_BY_NUMBER:
				return number;
			case PROJECT_DISPLAY_OPTION_NAMENUMBER:
				return name + "(" + number + ")";
			default:
				return number + "(" + name + ")";
		}
	}
}
