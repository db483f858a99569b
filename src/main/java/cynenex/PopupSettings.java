/*
 * Keeps machine-wide and per-user settings as text in an XmlPreferences store that is loaded from
 * AbacusPreferences.xml in the JVM working directory. The constructor creates the store and calls
 * init, which builds the file path and loads it, printing any failure instead of throwing. Getters
 * turn the stored text into int, Integer, boolean or Date, and most setters turn a value into
 * text, store it and call save at once. Per-user values share the one store and are told apart by
 * keys built as "U_" + user + "_" + key, while machine-wide values use the bare key.
 */
package cynenex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;



public class PopupSettings{
	 /**
	  * These strings are the key names written into the preferences file, so renaming one leaves
	  * values stored under the old name unread.
	  */
	 private  String KEY_ENABLE_BATCHPRINTING = "enablebatchprint";
	 private  String KEY_MAX_BATCH_PRINT_COUNT = "maxbatchprintcount";
	 private  String KEY_CURRENT_BATCH_COUNT = "currentbatchcount";
	 private  String KEY_BATCH_PRINT_TIMEOUT = "batchprinttimeout";
	 private  String KEY_LAST_BATCH_DEVICE = "lastbatchdevice";
	 private  String KEY_LAST_BATCH_PROJECT = "lastbatchproject";
	 private  String KEY_LAST_BATCH_PHASE = "lastbatchphase";
	 private  String KEY_LAST_BATCH_BILLCODE = "lastbatchbillcode";
	 private  String KEY_LAST_BATCH_MEDIA = "lastbatchmedia";
	 private  String KEY_LAST_BATCH_NOTES = "lastbatchnotes";
	 private  String KEY_LAST_BATCH_CUSTOMFIELD = "lastbatchcustomfield";
	 private  String KEY_MAX_SNOOZE_CLICKS = "maxsnoozeclicks";
	 private  String KEY_MAX_SNOOZE_TIME = "maxSnoozeTime";
	 private  String KEY_LAST_PRINT_TIME = "lastprinttime";
	 private  String KEY_MAX_BATCH_COUNT_USER = "maxbatchcountuser";
	 private  String KEY_SHOW_FAVOURITES_ONLY = "showfavouritesonly";
	 private  String KEY_SHOW_PROJECTS_OPTION = "showprojects";
	 private  String KEY_SHOW_PHASES_OPTION = "showphases";
	 private  String KEY_SERVER_ADDRESS = "serveraddress";
	 private  String KEY_SERVER_PORT = "serverport";
	 private  String KEY_APP_VERSION = "appversion";
	 private  String KEY_INSTALL_PATH = "installpath";
	 private  String KEY_LAST_BATCH_CUSTOMFIELD_KEY = "customfieldkey";
	 private  String KEY_LAST_BATCH_CUSTOMFIELD_ID = "customfieldid";
	 private  String KEY_LAST_BATCH_CUSTOMFIELD_NAME = "customfieldname";
	 private  String KEY_USE_SERVER_IP_FOR_COMMUNICATION = "useserverip";
	 private  String KEY_LOCAL_PORT = "localport";
	 private  String KEY_ENABLE_LOGGING = "enablelogging";
	 private  String KEY_MACHINE_NAME = "machinename";
	 private  String KEY_MAC_GIVEN_NAME = "computerid";
	 private  String KEY_MAC_SIZE_UNITS = "sizeunits";
	 private  String KEY_LIMIT_PROJECT_BYDEPT = "limitprojectbydept";
	 private  String KEY_USER_DEPT_REFKEY = "userdeptrefkey";
	 private  String KEY_APL_REF_KEY = "APLRefKey";
	 private  String KEY_MAC_NAME_TYPE = "macnametype";
	 /**
	  * Prefix for per-user keys, e.g. user "u1" with KEY_LAST_BATCH_DEVICE gives the key
	  * "U_u1_lastbatchdevice".
	  */
	 private  String TAG_USR_PREFIX = "U_";
	 private  String TAG_USER_COLUMN_WIDTHS = "columnwidths";
	 //Global property object.
	 XmlPreferences properties;
	 
	 /**
	  * properties must exist before init runs, because init loads into it; field initializers such
	  * as propertiesfilename run before this body even though they appear later in the class.
	  */
	 public PopupSettings()
	 {
		 properties = new XmlPreferences();
		 init();
	 }
		 
	 /**
	  * Holds only the bare file name until ComputeConfigPath replaces it with the full path.
	  */
	 String propertiesfilename = "AbacusPreferences.xml";
	 
		/**
		 * With user.dir "/opt/app" the result is "/opt/app/AbacusPreferences.xml", and "/opt/app/"
		 * is used without adding a second separator. A second call would append the file name
		 * again to the already full path.
		 */
		private void ComputeConfigPath() {
			String strPath = System.getProperty("user.dir");
			if(strPath.endsWith(System.getProperty("file.separator")) == false)
				strPath = strPath + System.getProperty("file.separator");
			strPath = strPath + propertiesfilename;
			propertiesfilename = strPath;
		}
	 /**
	  * Any exception from path building or loading is printed and swallowed, so construction still
	  * succeeds and the getters then read whatever the store holds. The print has no line break.
	  */
	 void init()
	 {
		 //loads the properties file
		 try
		 {
			 ComputeConfigPath();
			 System.err.print("config file: " + propertiesfilename);
			 properties.load(propertiesfilename);
		 }
		 catch(Exception oError)
		 {
			 oError.printStackTrace();
		 }
	 }
	 /**
	  * Setters call this after each change, so a run of setter calls writes once per call.
	  */
	 void save()
	 {
		 //Write to disk.
		 properties.save();
	 }
	 
	 public void setMaxSnoozeClicks(int nValue)
	 {
		 properties.setProperty(KEY_MAX_SNOOZE_CLICKS,String.valueOf(nValue));
		 save();
	 }
	 
	 /**
	  * A missing value gives nValue; parseInt throws NumberFormatException when the stored value is
	  * not an integer. The int getters without a default also throw when the value is missing.
	  */
	 public int getMaxSnoozeClicks(int nValue)
	 {
		 String strValue = properties.getProperty(KEY_MAX_SNOOZE_CLICKS);
		 // "".equals(null) is false, so a null value goes on to parseInt and throws
		 // NumberFormatException.
		 if("".equals(strValue))
			 return nValue;
		 return Integer.parseInt(strValue);
	 }
	 public void setMaxSnoozeTime(int nValue)
	 {
		 properties.setProperty(KEY_MAX_SNOOZE_TIME,String.valueOf(nValue));
		 save();
	 }
	 
	 /**
	  * Same rule as getMaxSnoozeClicks: empty text gives nValue, and stored "30" gives 30 whatever
	  * nValue is.
	  */
	 public int getMaxSnoozeTime(int nValue)
	 {
		 String strValue = properties.getProperty(KEY_MAX_SNOOZE_TIME);
		 if("".equals(strValue))
			 return nValue;
		 return Integer.parseInt(strValue);
	 }
	 
	 /**
	  * The widths are kept as one opaque string per user; no parsing happens here.
	  */
	 public void setColumnWidthsForUser(String user,String value)
	 {
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + TAG_USER_COLUMN_WIDTHS,value);
		 save();
	 }
	 
	 public String getColumnWidthsForUser(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + TAG_USER_COLUMN_WIDTHS);
	 }
	 
	 
	 //set/get options for enabling and disabling batch print
	 public void setEnableBatchPrinting(String user,boolean bValue)
	 {
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_ENABLE_BATCHPRINTING,String.valueOf(bValue));
		 save();
	 }

	 /**
	  * The match ignores case, so "TRUE" gives true and "yes" or "" give false; a null value would
	  * throw NullPointerException.
	  */
	 public boolean getEnableBatchPrinting(String user)
	 {
		 String strValue = properties.getProperty( TAG_USR_PREFIX + user + "_" + KEY_ENABLE_BATCHPRINTING);
		 return strValue.compareToIgnoreCase("true") == 0;
	 }
	 
	 //set/get options for max batch print count
	 public void setMaxBatchPrintCount(int nValue)
	 { 
		 properties.setProperty(KEY_MAX_BATCH_PRINT_COUNT,String.valueOf(nValue));
		 save();
	 }

	 /**
	  * No default: empty or non-numeric text throws NumberFormatException. This count uses a
	  * global key, not a per-user one.
	  */
	 public int getMaxBatchPrintCount()
	 {
		 String strValue = properties.getProperty(KEY_MAX_BATCH_PRINT_COUNT);
		 return Integer.parseInt(strValue);
	 }
	 
	 //set/get options for current batch print count
	 public void setCurrentBatchPrintCount(String user,int nValue)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_CURRENT_BATCH_COUNT,String.valueOf(nValue));
		 save();
	 }

	 /**
	  * Per-user counterpart with the same parse rule: nothing stored for the user means
	  * NumberFormatException.
	  */
	 public int getCurrentBatchPrintCount(String user)
	 {
		 String strValue = properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_CURRENT_BATCH_COUNT);
		 return Integer.parseInt(strValue);
	 }
	 
	 //set/get batch print time out
	 public void setBatchPrintTimeOut(int nValue)
	 { 
		 properties.setProperty(KEY_BATCH_PRINT_TIMEOUT,String.valueOf(nValue));
		 save();
	 }

	 /**
	  * Returns a boxed Integer through Integer.valueOf, with the same NumberFormatException on
	  * empty or bad text.
	  */
	 public Integer getBatchPrintTimeOut()
	 {
		 String strValue = properties.getProperty(KEY_BATCH_PRINT_TIMEOUT);
		 return Integer.valueOf(strValue);
	 }
	 
	 //set/get last batch print device name
	 public void setLastBatchPrintDeviceName(String user,String value)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_DEVICE,value);
		 save();
	 }

	 public String getLastBatchPrintDeviceName(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_DEVICE);
	 }

	 //set/get last batch print project
	 public void setLastBatchProject(String user,String value)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_PROJECT,value);
		 save();
	 }

	 public String getLastBatchProject(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_PROJECT);
	 }

	 //set/get last batch print phase
	 public void setLastBatchPhase(String user,String value)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_PHASE,value);
		 save();
	 }

	 public String getLastBatchPhase(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_PHASE);
	 }

	 public void setLastBatchBillCode(String user,String value)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_BILLCODE, value);
		 save();
	 }

	 public String getLastBatchBillCode(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_BILLCODE);
	 }
	 
	 public void setLastBatchMedia(String user,String value)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_MEDIA, value);
		 save();
	 }

	 public String getLastBatchMedia(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_MEDIA);
	 }

	 public void setLastBatchNotes(String user,String value)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_NOTES, value);
		 save();
	 }

	 public String getLastBatchNotes(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_NOTES);
	 }
	 
	 public void setLastBatchCustomField(String user,String value)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD, value);
		 save();
	 }

	 public String getLastBatchCustomField(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD);
	 }

	 /**
	  * Stored as Date.toGMTString text, which Date.parse reads back in getLastBatchPrintTime. The
	  * text holds whole seconds, so milliseconds are lost on the round trip. A null printtime
	  * throws NullPointerException.
	  */
	 public void setLastBatchPrintTime(String user,Date printtime)
	 { 
		 String strValue =  printtime.toGMTString();
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_PRINT_TIME, strValue);
		 save();
	 }

	 /**
	  * Any failure, including missing or unparseable text, is printed and gives null, so callers
	  * must handle a null Date.
	  */
	 public Date getLastBatchPrintTime(String user)
	 {
		 try {
			 String strValue = properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_PRINT_TIME);
			 return new Date(Date.parse(strValue));
		 }
		 catch(Exception eErro)
		 {
			 eErro.printStackTrace();
		 }
		 return null;
	 }

	 public void setMaxBatchCountForUser(String user,int maxcount)
	 {
		  properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_MAX_BATCH_COUNT_USER, Integer.toString(maxcount));
		  save();
	 }
	 
	 /**
	  * Same parse rule as the other int getters without a default.
	  */
	 public int getMaxBatchCountForUser(String user)
	 { 
		 String strValue = properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_MAX_BATCH_COUNT_USER);
		 return Integer.parseInt(strValue);
	 }
	 
	 public void setShowFavoritesOnly(String user,boolean bValue)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_SHOW_FAVOURITES_ONLY, String.valueOf(bValue));
		 save();
	 }

	 public void setLimitProjectsByDept(String user,boolean bValue)
	 { 
		 //limit projects by department
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LIMIT_PROJECT_BYDEPT, String.valueOf(bValue));
		 save();
	 }

	 /**
	  * Same case-insensitive "true" test as getEnableBatchPrinting.
	  */
	 public boolean getLimitProjectsByDept(String user)
	 { 
		 //limit projects by department
		 String value = properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LIMIT_PROJECT_BYDEPT);
		 return value.compareToIgnoreCase("true") == 0;
	 }
	 public boolean getShowFavoritesOnly(String user)
	 {
		 String value = properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_SHOW_FAVOURITES_ONLY);
		 return value.compareToIgnoreCase("true") == 0;
	 }

	 public void setShowProjectsOption(String user,int nValue)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_SHOW_PROJECTS_OPTION, Integer.toString(nValue));
		 save();
	 }

	 /**
	  * Both null and empty count as unset and give 0; stored "3" gives 3.
	  */
	 public int getShowProjectsOption(String user)
	 { 
		 int nDefault = 0;
		 String value = properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_SHOW_PROJECTS_OPTION);
		 if(value == null || value.length() == 0)
			 return nDefault;
		 return Integer.parseInt(value);
	 }

	 public void setShowPhasesOption(String user,int nValue)
	 { 
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_SHOW_PHASES_OPTION, Integer.toString(nValue));
		 save();
	 }

	 /**
	  * Unset gives -1 here, unlike the 0 default of getShowProjectsOption.
	  */
	 public int getShowPhaseOption(String user)
	 { 
		 int nDefault = -1;
		 String value = properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_SHOW_PHASES_OPTION);
		 if(value == null || value.length() == 0)
			 return nDefault;
		 return Integer.parseInt(value);
	 }

	 public String getHostName()
	 {
		 return properties.getProperty(KEY_MACHINE_NAME);
	 }
	 
	 public void setHostName(String name)
	 {
		 properties.setProperty(KEY_MACHINE_NAME, name);
		 save();
	 }
	 
	 public String getServerAddress()
	 {
		 return properties.getProperty(KEY_SERVER_ADDRESS);
	 }

	 public void setServerAddress(String value)
	 {
		 properties.setProperty(KEY_SERVER_ADDRESS,value);
		 save();
	 }

	 public String getUserDeptRefKey()
	 {
		 return properties.getProperty(KEY_USER_DEPT_REFKEY);
	 }
	 
	 public void setUserDeptRefKey(String value)
	 {
		 properties.setProperty(KEY_USER_DEPT_REFKEY,value);
		 save();
	 }

	 public String getAPLRefKey()
	 {
		 return properties.getProperty(KEY_APL_REF_KEY);
	 }
	 
	 public void setAPLRefKey(String value)
	 {
		 properties.setProperty(KEY_APL_REF_KEY,value);
		 save();
	 }

	 /**
	  * Unset gives 80; any other text must parse as an int or NumberFormatException is thrown.
	  */
	 public int getServerPort()
	 {
		 int defaultvalue = 80;
		 String value = properties.getProperty(KEY_SERVER_PORT);
		 if(value == null || value.length() == 0)
			 return defaultvalue;
		 return Integer.parseInt(value);
	 }
	 
	 public void setServerPort(int port)
	 {
		  properties.setProperty(KEY_SERVER_PORT,Integer.toString(port));
		  save();
	 }
	 
	 public String getAppVersion()
	 {
		 return  properties.getProperty(KEY_APP_VERSION);
	 }
	 
	 public void setAppVersion(String version)
	 {
		  properties.setProperty(KEY_APP_VERSION, version);
		  save();
	 }
	 
	 /**
	  * Reads the JVM working directory, not the value setInstallPath stores under
	  * KEY_INSTALL_PATH.
	  */
	 public String getInstallPath()
	 {
		 return System.getProperty("user.dir");
	 }

	 public void setInstallPath(String value)
	 {
		  properties.setProperty(KEY_INSTALL_PATH, value);
		  save();
	 }

	 /**
	  * Same value as getLocalPort, including its 9091 default.
	  */
	 public  int getApplicationPort()
	 {
		 return getLocalPort();
	 }
	 
	 public String  getBatchCustomFieldKey(String user)
	 {
		 return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD_KEY);
	 }
	 
	 public void setBatchCustomFieldKey(String user,String value)
	 {
		  properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD_KEY,value);
		  save();
	 }
	 
	  public String  getBatchCustomFieldID(String user)
	  {
		  return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD_ID);
	  }
	 
	 public void setBatchCustomFieldID(String user,String value)
	 {
		 properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD_ID,value);
		 save();
	 }
	 
	  public String  getLastCustomFieldName(String user)
	  {
		  return properties.getProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD_NAME);
	  }

	  public void setLastCustomFieldName(String user,String value)
	  {
		  properties.setProperty(TAG_USR_PREFIX + user + "_" + KEY_LAST_BATCH_CUSTOMFIELD_NAME,value);
		  save();
	  }
   
	  public void setUseServerIP(boolean bValue)
	  {
		  properties.setProperty(KEY_USE_SERVER_IP_FOR_COMMUNICATION,String.valueOf(bValue));
		  save();
	  }
	  
	  public boolean getUseServerIP()
	  {
		  String value = properties.getProperty(KEY_USE_SERVER_IP_FOR_COMMUNICATION);
		  return value.compareToIgnoreCase("true") == 0;
	  }
	  
	  public boolean getEnableLogging()
	  {
		  String value = properties.getProperty(KEY_ENABLE_LOGGING);
		  return value.compareToIgnoreCase("true") == 0;
	  }
	  
	  /**
	   * Does not call save; the new port reaches disk only with a later save from another setter.
	   */
	  public void setLocalPort(int nPort)
	  {
		  properties.setProperty(KEY_LOCAL_PORT,String.valueOf(nPort));
	  }
	  
	  
	  /**
	   * Empty text becomes "9091" before parsing; a null value is not replaced and makes parseInt
	   * throw.
	   */
	  public int getLocalPort()
	  {
		  String value = properties.getProperty(KEY_LOCAL_PORT);
		  if("".equals(value))
			  value = "9091";
		  return Integer.parseInt(value);
	  }
	  
	  /**
	   * Empty text becomes "2" before parsing, the same value processOnMacNameChange treats as the
	   * strip-".local" type.
	   */
	  public int getMacNameType()
	  {
		  String value = properties.getProperty(KEY_MAC_NAME_TYPE);
		  if("".equals(value))
			  value = "2";
		  return Integer.parseInt(value);
	  }
	  
	  /**
	   * The type is stored without its own save, then processOnMacNameChange may call setHostName,
	   * whose save also writes this type.
	   */
	  public void setMacNameType(int nValue)
	  {
		  properties.setProperty(KEY_MAC_NAME_TYPE,String.valueOf(nValue));
		  processOnMacNameChange(nValue);
	  }
	 
	  public String getComputerGivenName()
	  {
		  return properties.getProperty(KEY_MAC_GIVEN_NAME);
	  }
	  
	  /**
	   * No save here; the name is written only with a later save.
	   */
	  public void setComputerGivenName(String gname)
	  {
			  properties.setProperty(KEY_MAC_GIVEN_NAME,gname);
	  }
	  
	  public String getSizeUnits()
	  {
		  return properties.getProperty(KEY_MAC_SIZE_UNITS);
	  }
	  
	  /**
	   * Resolves the local host name and stores it as the machine name. With type 2 "desk.local"
	   * loses its last 6 characters and becomes "desk"; other types keep the full name. An
	   * UnknownHostException is printed and the stored name stays as it was.
	   */
	  private void processOnMacNameChange(int nValue)
	  {
		  String hostname = "";
		  try{
			  hostname = InetAddress.getLocalHost().getHostName();
			  if(nValue == 2 && hostname.endsWith(".local") )
			  {
				  	hostname = hostname.substring(0, hostname.length() - 6);
			  }
			  // An empty host name is not stored, so the previous machine name is kept.
			  if(! "".equals(hostname))
			  {
				  setHostName(hostname);
			  }
			  
		  }
		  catch(UnknownHostException eError)
		  {
			  eError.printStackTrace();
		  }
	  }
}
