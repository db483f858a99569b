/*
 * toText and fromText use the same key layout, so text from one reads back through the other. For
 * one activity with two custom fields the text holds activities=1, activity.0.customfields=2 and
 * keys such as activity.0.customfield.1.value. Only the counts are parsed as numbers; every other
 * value is copied as text, and keys beyond a count are ignored.
 */
package Abacus.Objects;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * A list of activities and its one text form, java.util.Properties text, which the listener
 * receives and the uploader sends: "activities" holds the count and each activity's values stand
 * under "activity.N.", its custom fields under "activity.N.customfield.M.".
 */
public class ActivityList {
	/**
	 * Raw Vector; toText casts each element to AActivity, so any other object in it throws
	 * ClassCastException.
	 */
	public Vector activitylist = new Vector();

	public String toText()
	{
		Properties oProperties = new Properties();
		// Written as the list's size at this moment; fromText reads exactly this many activity
		// indices.
		oProperties.setProperty("activities", String.valueOf(activitylist.size()));
		for(int i=0; i<activitylist.size(); i++)
		{
			AActivity oActivity = (AActivity) activitylist.get(i);
			String strPrefix = "activity." + i + ".";
			oProperties.setProperty(strPrefix + "name", oActivity.Document.Name);
			oProperties.setProperty(strPrefix + "device", oActivity.Document.DeviceName);
			oProperties.setProperty(strPrefix + "project", oActivity.BillingInfo.ProjectNumber);
			oProperties.setProperty(strPrefix + "phase", oActivity.BillingInfo.PhaseNumber);
			oProperties.setProperty(strPrefix + "billcode", oActivity.BillingInfo.BillCode);
			oProperties.setProperty(strPrefix + "media", oActivity.BillingInfo.Media);
			oProperties.setProperty(strPrefix + "notes", oActivity.BillingInfo.Notes);
			oProperties.setProperty(strPrefix + "status", oActivity.Status);
			// Per-activity count of custom fields, read back by fromText to bound the inner loop.
			oProperties.setProperty(strPrefix + "customfields", String.valueOf(oActivity.BillingInfo.customFldValues.size()));
			for(int j=0; j<oActivity.BillingInfo.customFldValues.size(); j++)
			{
				AActivityCustomFldValue oValue = (AActivityCustomFldValue) oActivity.BillingInfo.customFldValues.get(j);
				String strFieldPrefix = strPrefix + "customfield." + j + ".";
				oProperties.setProperty(strFieldPrefix + "id", oValue.strID);
				oProperties.setProperty(strFieldPrefix + "key", oValue.strKey);
				oProperties.setProperty(strFieldPrefix + "value", oValue.strValue);
				oProperties.setProperty(strFieldPrefix + "name", oValue.strName);
			}
		}
		StringWriter oWriter = new StringWriter();
		try{
			// store declares IOException; the error is printed and whatever text the writer holds
			// is still returned.
			oProperties.store(oWriter, "activities");
		}catch(Exception eError){
			eError.printStackTrace();
		}
		return oWriter.toString();
	}

	/**
	 * Absent values are read as empty text; a count that is not a number throws.
	 */
	public static ActivityList fromText(String strText) throws Exception
	{
		Properties oProperties = new Properties();
		oProperties.load(new StringReader(strText));
		ActivityList oList = new ActivityList();
		// A missing count reads as 0 and gives an empty list. With activities=2 and only
		// activity.0.* keys present, a second activity is still created with every value empty and
		// Status "".
		int nActivities = Integer.parseInt(oProperties.getProperty("activities", "0"));
		for(int i=0; i<nActivities; i++)
		{
			AActivity oActivity = new AActivity();
			String strPrefix = "activity." + i + ".";
			oActivity.Document.Name = oProperties.getProperty(strPrefix + "name", "");
			oActivity.Document.DeviceName = oProperties.getProperty(strPrefix + "device", "");
			oActivity.BillingInfo.ProjectNumber = oProperties.getProperty(strPrefix + "project", "");
			oActivity.BillingInfo.PhaseNumber = oProperties.getProperty(strPrefix + "phase", "");
			oActivity.BillingInfo.BillCode = oProperties.getProperty(strPrefix + "billcode", "");
			oActivity.BillingInfo.Media = oProperties.getProperty(strPrefix + "media", "");
			oActivity.BillingInfo.Notes = oProperties.getProperty(strPrefix + "notes", "");
			oActivity.Status = oProperties.getProperty(strPrefix + "status", "");
			// A count that is not a number throws out of fromText; the listener's handler catches
			// it and closes the exchange without adding any activity.
			int nFields = Integer.parseInt(oProperties.getProperty(strPrefix + "customfields", "0"));
			for(int j=0; j<nFields; j++)
			{
				AActivityCustomFldValue oValue = new AActivityCustomFldValue();
				String strFieldPrefix = strPrefix + "customfield." + j + ".";
				oValue.strID = oProperties.getProperty(strFieldPrefix + "id", "");
				oValue.strKey = oProperties.getProperty(strFieldPrefix + "key", "");
				oValue.strValue = oProperties.getProperty(strFieldPrefix + "value", "");
				oValue.strName = oProperties.getProperty(strFieldPrefix + "name", "");
				oActivity.BillingInfo.customFldValues.add(oValue);
			}
			// Status is taken as sent; nothing here checks it or sets it to "accepted".
			oList.activitylist.add(oActivity);
		}
		return oList;
	}
}
