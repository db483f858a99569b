package Abacus.Objects;

/**
 * A phase of a project. An activity's PhaseNumber takes the phase's name. toString gives the text
 * the lists show, chosen by displaypref.
 */
public class APhase {
	public static final int PHASE_DISPLAY_OPTION_NAME = 0;
	public static final int PHASE_DISPLAY_OPTION_DESC = 1;
	public static final int PHASE_DISPLAY_OPTION_NAME_DESC = 2;
	public static final int PHASE_DISPLAY_OPTION_DESC_NAME = 3;

	public String name = "";
	public String desc = "";
	public int displaypref = PHASE_DISPLAY_OPTION_NAME_DESC;

	public String toString()
	{
		switch(displaypref)
		{
			case PHASE_DISPLAY_OPTION_NAME:
				return name;
			case PHASE_DISPLAY_OPTION_DESC:
				return desc;
			case PHASE_DISPLAY_OPTION_DESC_NAME:
				return desc + "(" + name + ")";
			default:
				return name + "(" + desc + ")";
		}
	}
}
