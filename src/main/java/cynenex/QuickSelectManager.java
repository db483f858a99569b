/*
 * Keeps quick-select entries for the current user in a java.util.Properties file named qs.res
 * under the install path from InstanceManager. The constructor calls init, which builds the path,
 * creates an empty file if needed and loads it; failures are printed and leave the Properties
 * empty. getQuickSelection and setQuickSelection map the fields of a QuickSelectInfo to keys of
 * the form user + "_" + key + "_" + field, and each set writes every entry back to the file.
 */
package cynenex;

import Abacus.InstanceManager;
import Abacus.Objects.QuickSelectInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Properties;

public class QuickSelectManager {
	   /**
	    * These suffixes are the names stored in qs.res; changing one hides entries saved under the
	    * old text.
	    */
	   private static String QUICK_ACTIVE="isactive";
	   private static String QUICK_PROJECT="project";
	   private static String QUICK_PHASE="phase";
	   private  static String QUICK_BILLCODE="billcode";
	   private static String QUICK_NOTES = "notes";
	   private static String QUICK_CUSTOMFIELD = "customfiled";
	   private String filepath = "";
	   
	   private static String QUICK_SELECT_FILE_INFO = "qs.res";
	    /**
	     * Loaded only in init, so later changes made to the file by anything else are not seen by
	     * this object.
	     */
	    Properties oProperties = new Properties();
	    
	    public QuickSelectManager()
	    {
	    	try{
	    		 init();
	    	}
	    	catch(Exception eErr)
	    	{
	    		eErr.printStackTrace();
	    	}
	    }
	    /**
	     * With install path "/opt/app" the file is "/opt/app/qs.res"; an empty install path gives
	     * the relative name "qs.res", resolved against the working directory.
	     */
	    private void init(){
	    	filepath = InstanceManager.getInstance().getInstallPath();
	    	if("".equals(filepath) == false && filepath.endsWith(System.getProperty("file.separator")) == false)
	    	{
	    		filepath = filepath + System.getProperty("file.separator");
	    	}
	    	filepath = filepath + QUICK_SELECT_FILE_INFO;
		    //if file doesnt exists, then create it
		    File file = new File(filepath);
		    // Creating the file first lets the load below succeed on first run with no entries; if
		    // creation fails, the load fails too and both errors are printed.
		    if(file.exists() == false)
		    {
		    	try{
		    		file.createNewFile();
		    	}
		    	catch(IOException eError)
		    	{
		    		eError.printStackTrace();
		    	}
		    }
	        try {
	            FileInputStream in = new FileInputStream(filepath);
	            oProperties.load(in);
	            in.close();
	        } catch (IOException  oExp) {
	            	oExp.printStackTrace();
	        }
	    }
	    
	  
	    /**
	     * Never returns null. Keys not in the file leave the matching field null, and a missing or
	     * empty active flag leaves isActive as QuickSelectInfo sets it. If the current-user lookup
	     * throws, the error is printed and a QuickSelectInfo with none of these fields filled is
	     * returned.
	     */
	    public QuickSelectInfo getQuickSelection(String key)
	    {
	    	QuickSelectInfo info  = new QuickSelectInfo();
	    	try{
	    		String user = InstanceManager.getInstance().getCurrentUser();
		    	info.billcode = oProperties.getProperty(user+ "_" + key + "_" + QUICK_BILLCODE);
		    	info.customField =oProperties.getProperty(user+ "_" + key + "_" + QUICK_CUSTOMFIELD);
		    	String val =  oProperties.getProperty(user+ "_" + key + "_" +QUICK_ACTIVE);
		    	if(val != null && ! "".equals(val))
		    	{
		    		// the flag is saved as "true"/"false"; "1" is accepted as well
		    		if(val.compareToIgnoreCase("1") == 0 || val.compareToIgnoreCase("true") == 0)
		    			info.isActive = true;
		    		else
		    			info.isActive = false;
		    	}
		    	info.key = key;
		    	info.notes = oProperties.getProperty(user+ "_" + key + "_" +QUICK_NOTES);
		    	info.phase = oProperties.getProperty(user+ "_" + key + "_" +QUICK_PHASE);
		    	info.project = oProperties.getProperty(user+ "_" + key + "_" +QUICK_PROJECT);
	    	}
	    	catch(Exception eError)
	    	{
	    		eError.printStackTrace();
	    	}
	    	return info;
	    }
	    
	    /**
	     * Overwrites the whole file with every entry in oProperties, using "quickselect" as the
	     * header comment; an IO failure is printed and the in-memory values stay changed.
	     */
	    private void save()
	    {
	    	 try {
	             FileOutputStream out = new FileOutputStream(filepath);
	            oProperties.store(out,"quickselect");
	            out.close();
	        } catch ( IOException oError) {
	            oError.printStackTrace();
	        }
	    }
	    
	    /**
	     * A null info or a failing user lookup is printed and nothing is stored. All six fields
	     * are written before the single save.
	     */
	    public void setQuickSelection(QuickSelectInfo info)
	    {
	    	try{
	    		String key = info.key;
	    		String user = InstanceManager.getInstance().getCurrentUser();
		    	// Properties rejects null values, so a field left null is stored as "".
		    	oProperties.setProperty(user+ "_" + key + "_" + QUICK_BILLCODE,Objects.toString(info.billcode, ""));
		    	oProperties.setProperty(user+ "_" + key + "_" + QUICK_CUSTOMFIELD,Objects.toString(info.customField, ""));
		    	// Written as "true" or "false", which getQuickSelection reads back as a
		    	// case-insensitive match.
		    	oProperties.setProperty(user+ "_" + key + "_" + QUICK_ACTIVE,String.valueOf(info.isActive));
		    	oProperties.setProperty(user+ "_" + key + "_" + QUICK_NOTES,Objects.toString(info.notes, ""));
		    	oProperties.setProperty(user+ "_" + key + "_" + QUICK_PHASE,Objects.toString(info.phase, ""));
		    	oProperties.setProperty(user+ "_" + key + "_" + QUICK_PROJECT,Objects.toString(info.project, ""));
		    	save();
	    	}
	    	catch(Exception eError)
	    	{
	    		eError.printStackTrace();
	    	}
	    }
}
