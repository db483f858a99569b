/*
 * Receives data-cache changes and new-activity notifications, copies popup limits from the cache
 * into a PopupSettings object, and for each list of new activities decides between showing the
 * popup dialog and uploading the list directly. OnNewActivity drives the path:
 * checkandProcessForBatchPrinting checks the current user's enable flag, processBatchPrint fills
 * the activities from stored batch values and returns 1 (show dialog) or 2 (handled), and
 * recordActivities uploads handled lists. Batch state is kept per current user in appSettings and
 * cleared by resetBatchVariables. Until init is called, dialog callbacks are skipped.
 */
package cynenex;

import Abacus.ActivityNotify;
import Abacus.ActivityUploader;
import Abacus.Datacache.DataCache;
import Abacus.InstanceManager;
import Abacus.Interfaces.DataCacheChangeNotify;
import Abacus.Log.Logger;
import Abacus.Objects.AActivity;
import Abacus.Objects.AActivityCustomFldValue;
import Abacus.Objects.ActivityList;

import java.util.Date;

public class UIManager implements DataCacheChangeNotify, ActivityNotify {

	 PopupDialog mainWindow = null;
	 PopupSettings appSettings = new PopupSettings();
	
	public PopupDialog getPopupDialog()
	{
		if(mainWindow != null) return mainWindow;
		return null;
	}
	
	public PopupSettings getPopupSettings()
	{
		return appSettings;
	}
	
	public void init(PopupDialog dialog)
	{
		mainWindow = dialog;
	}
	
		
	/**
	 * Copies the four popup limits and the activity method from the cache before telling the
	 * dialog the cache version, so the refresh runs after the new limits are stored; exceptions
	 * are only printed.
	 */
	public void OnChangeDataCache(DataCache datacache)
	{
		try{
			if(datacache != null){
				if(appSettings != null)
				{
					appSettings.setMaxBatchPrintCount(datacache.popupconfig.maxBatchCount);
					appSettings.setBatchPrintTimeOut(datacache.popupconfig.maxBatchPrintTimeOut);
					appSettings.setMaxSnoozeClicks(datacache.popupconfig.maxSnoozeClicks);
					appSettings.setMaxSnoozeTime(datacache.popupconfig.maxSnoozeTime);
					InstanceManager.getInstance().setActivityMethod(datacache.activityMethod);
				
					if(mainWindow != null)
						mainWindow.OnRefreshDataCache(datacache.version);
				}
			}
		}
		catch(Exception eError)
		{eError.printStackTrace();}
	}
	
	/**
	 * An empty incoming key leaves the matching stored key as it is. Exceptions are discarded
	 * without logging, so one raised during the comparisons leaves both stored keys unchanged.
	 */
	public void OnDataCacheRequest(String UserDeptKey, String strAPLKey)
	{
		try{
			
			String strUserDeptLocalKey = appSettings.getUserDeptRefKey();
			String strAPLKeyLocalKey = appSettings.getAPLRefKey();
			
			boolean bRefreshFav = false;
			boolean bRefreshAPL = false;
			
			if(!"".equals(UserDeptKey)){
				 if(!UserDeptKey.equals(strUserDeptLocalKey)) bRefreshFav = true;
			}
			if(!"".equals(strAPLKey))
			{
				if(!strAPLKeyLocalKey.equals(strAPLKey)) bRefreshAPL = true;
			}

			// The new department key is stored before favourites are downloaded. Example: stored
			// "A", incoming "B" stores "B" and downloads; incoming "A" or "" does nothing.
			if(bRefreshFav){
				Logger.logtoSystem("--onchange userdept key downloading user favourites for dept old key=" + strUserDeptLocalKey + " ne key=" + UserDeptKey);
				appSettings.setUserDeptRefKey(UserDeptKey);
				InstanceManager.getInstance().downloadUserFavorites();
				Logger.logtoSystem("end download fav for dept change");
			}
			
			// An APL key change only records the new key and logs it; nothing is downloaded here.
			if(bRefreshAPL){
				appSettings.setAPLRefKey(strAPLKey);
				Logger.logtoSystem("--onchange APL key todowload APL old key=" + strAPLKeyLocalKey + " ne key=" + strAPLKey);
			}
			
		}catch(Exception eError){}
		
	}
	
	/**
	 * A null list is ignored. A result of 1 shows the dialog; any other result means the
	 * activities were already filled in and accepted, so they are uploaded without the dialog.
	 */
	public void OnNewActivity(ActivityList list)
	{
			if(list != null){
				if(checkandProcessForBatchPrinting(list) == 1)
				{
					if(mainWindow != null)
						mainWindow.OnNewActivity(list);
				}
				else
				{
					recordActivities(list);
				}
			}
	}
	
	private void recordActivities(ActivityList list)
	{
		try{
			// A new uploader is built for each list, using the shared InstanceManager.
			ActivityUploader oUploader = new ActivityUploader(InstanceManager.getInstance());
			oUploader.UploadActivity(list);
		}catch(Exception eErr)
		{
			eErr.printStackTrace();
		}
	}
	/**
	 * Returns 1 when batch printing is off for the current user or when an exception occurs;
	 * otherwise returns processBatchPrint's result.
	 */
	private int checkandProcessForBatchPrinting(ActivityList list)
	{
		int action = 1; //actions 1 will pop the dialog 2 will not pop anybody will handle the batch 
		try{
			String user = InstanceManager.getInstance().getCurrentUser();
			if(!appSettings.getEnableBatchPrinting(user)) return action;
			return processBatchPrint(list);
		}catch(Exception eErro)
		{
			eErro.printStackTrace();
		}
		return action;
	}
	
	private int processBatchPrint(ActivityList list)
	{
		int action = 1; // default PLAY ACTIONS 1 will pop the dialog 2 will not pop any body will handle the batch
		try{
			String user = InstanceManager.getInstance().getCurrentUser();
			Date lastBatchTime = appSettings.getLastBatchPrintTime(user);
			
			String strLastBatchDevice = appSettings.getLastBatchPrintDeviceName(user);
			
			// Device names are checked only when one is stored; an empty stored name accepts
			// activities from any device. One mismatch resets the batch, and the whole list goes
			// to the dialog unchanged.
			if(strLastBatchDevice.length() > 0 )
			{
				//activities coming from multiple devices do not get batched
				for(int i=0; i<list.activitylist.size(); i++)
				{
					AActivity oActivity = (AActivity) list.activitylist.get(i);
					if(oActivity.Document.DeviceName.compareTo(strLastBatchDevice) != 0)
					{
						Logger.Print("--I: some of the activities are not for the same device ");
						resetBatchVariables();
						return action;
					}
				}
			}
			
			String project = appSettings.getLastBatchProject(user);
			String phase = appSettings.getLastBatchPhase(user);
			String media = appSettings.getLastBatchMedia(user);
			String billcode = appSettings.getLastBatchBillCode(user);
			String notes = appSettings.getLastBatchNotes(user);
			String customfieldvalue = appSettings.getLastBatchCustomField(user);
			String customfieldid = appSettings.getBatchCustomFieldID(user);
			String customfieldname = appSettings.getLastCustomFieldName(user);
			String customfieldkey = appSettings.getBatchCustomFieldKey(user);
			int nMaxBatchCount = appSettings.getMaxBatchCountForUser(user);
			int nCurrentBatchCount = appSettings.getCurrentBatchPrintCount(user);
			
			// The limit is checked for the whole list before any activity is changed. Example:
			// max 5, current 3, list of 4 resets and returns 1, and the dialog shows all four as
			// they came.
			if(nCurrentBatchCount + list.activitylist.size() > nMaxBatchCount)
			{
				Logger.Print("--I: batch print count exceeded ");
				resetBatchVariables();
				return action;
			}
			int nCurrentProcessed = 0;
			for(int i=0; i<list.activitylist.size(); i++)
			{
				AActivity activity = (AActivity) list.activitylist.get(i);
				// Null entries are skipped and not counted. Example: a list of 3 with one null
				// fills 2, adds 2 to the count, and still returns 1, so the dialog is shown.
				if(activity != null)
				{
					//update new data in activity
					activity.BillingInfo.BillCode = billcode;
					activity.BillingInfo.Media = media;
					activity.BillingInfo.Notes = notes;
					activity.BillingInfo.PhaseNumber = phase ;
					activity.BillingInfo.ProjectNumber = project;
					
					// The batch custom field is applied only when both its value and its name are
					// non-empty; otherwise the activity keeps its existing custom fields.
					if(!"".equals(customfieldvalue) && !"".equals(customfieldname))
					{
						//other populated custom fields are replaced by the batch one
						activity.BillingInfo.customFldValues.removeAllElements();
						AActivityCustomFldValue oactivityvalue = new AActivityCustomFldValue();
						oactivityvalue.strID = customfieldid;
						oactivityvalue.strKey = customfieldkey;
						oactivityvalue.strValue = customfieldvalue;
						oactivityvalue.strName = customfieldname;
						activity.BillingInfo.customFldValues.add(oactivityvalue);
						Logger.logtoSystem("recored in batch name :" + activity.Document.Name + " project " + activity.BillingInfo.ProjectNumber);
					}
					
					//reset the state of the activity
					activity.Status = "accepted";
					nCurrentProcessed++;
					nCurrentBatchCount++; //increment the batch page count
				}
			}
			
			// Reaching the maximum exactly ends the batch. Example: max 5, current 3, list of 2
			// gives 5, which turns batch printing off; this list is still handled here because the
			// limit check above passed.
			if(nCurrentBatchCount >= nMaxBatchCount)
			{
				resetBatchVariables();
			}
			
			// This is written after any reset above, so the stored count is the one just reached.
			appSettings.setCurrentBatchPrintCount(user, nCurrentBatchCount);
			// Returns 2 only when every entry was filled, that is, when the list had no null
			// entries.
			if(nCurrentProcessed == list.activitylist.size()) action = 2;
		}catch(Exception eError)
		{
			eError.printStackTrace();
		}
		
		return action;
	}
	/**
	 * Clears every stored batch value for the current user and turns the enable flag off, so
	 * checkandProcessForBatchPrinting returns 1 until the flag is set again.
	 */
	public void resetBatchVariables()
	{
		try{
			if(appSettings != null)
			{
				String user = InstanceManager.getInstance().getCurrentUser();
				appSettings.setEnableBatchPrinting(user,false);
				appSettings.setCurrentBatchPrintCount(user,0);
				appSettings.setLastBatchPrintDeviceName(user,"");
				appSettings.setLastBatchProject(user,"");
				appSettings.setLastBatchPhase(user, "");
				appSettings.setLastBatchBillCode(user, "");
				appSettings.setLastBatchMedia(user, "");
				appSettings.setLastBatchNotes(user, "");
				appSettings.setLastBatchCustomField(user,"");
				appSettings.setBatchCustomFieldID(user, "");
				appSettings.setLastCustomFieldName(user, "");
				appSettings.setBatchCustomFieldKey(user, "");		
			}
		}catch(Exception eError)
		{
			eError.printStackTrace();
		}
	}

}
