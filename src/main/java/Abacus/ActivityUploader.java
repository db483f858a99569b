package Abacus;

import Abacus.Http.Client.HttpPost;
import Abacus.Objects.ActivityList;
import cynenex.PopupSettings;

/**
 * Posts an activity list, with each activity's billing values and status, to the billing server.
 */
public class ActivityUploader {
	private InstanceManager instance;

	public ActivityUploader(InstanceManager instance)
	{
		this.instance = instance;
	}

	public void UploadActivity(ActivityList list) throws Exception
	{
		PopupSettings oSettings = instance.getUIManager().getPopupSettings();
		new HttpPost(oSettings.getServerAddress(), oSettings.getServerPort()).get("/uploadactivity", list.toText());
	}
}
