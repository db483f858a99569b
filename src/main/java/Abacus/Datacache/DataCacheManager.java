/*
 * Holds the last loaded cache in one field that getDataCache hands out. downloadDataCache only
 * writes the file, so a caller must follow a successful download with loadCache before the new
 * data is seen; InstanceManager and the popup's start do exactly that. loadCache builds a whole
 * new DataCache and swaps it in only after every value has parsed, so an unreadable or malformed
 * file leaves the previous cache in place and the notify object is not called.
 */
package Abacus.Datacache;

import Abacus.Http.Client.HttpPost;
import Abacus.InstanceManager;
import Abacus.Interfaces.DataCacheChangeNotify;
import Abacus.Objects.APhase;
import Abacus.Objects.AProject;
import cynenex.PopupSettings;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Downloads the data cache from the billing server into datacache.res in the install path, loads
 * that file and tells its DataCacheChangeNotify of each cache it loads. The file is
 * java.util.Properties text: the config keys, "projects" with the count, and each project under
 * "project.N." with its phases under "project.N.phase.M.".
 */
public class DataCacheManager {
	/**
	 * Resolved against the install path on each call, so a changed install path moves the file.
	 */
	private static String DATA_CACHE_FILE = "datacache.res";
	private DataCacheChangeNotify notify;
	/**
	 * Null until the first successful loadCache; InstanceManager.getDatacache tests for null to
	 * decide whether to read the file from disk.
	 */
	private DataCache datacache = null;

	public DataCacheManager(DataCacheChangeNotify notify)
	{
		this.notify = notify;
	}

	public DataCache getDataCache()
	{
		return datacache;
	}

	private File getCacheFile()
	{
		return new File(InstanceManager.getInstance().getInstallPath(), DATA_CACHE_FILE);
	}

	/**
	 * False, with nothing written, when no server is set or the request fails.
	 */
	public boolean downloadDataCache(String userDeptKey, int version)
	{
		try{
			PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
			if("".equals(oSettings.getServerAddress())) return false;
			HttpPost oPost = new HttpPost(oSettings.getServerAddress(), oSettings.getServerPort());
			// HttpPost always posts, so the query carries the key and version and the body is
			// empty. An error status throws from get and skips the write below.
			String strCache = oPost.get("/datacache?userdeptkey=" + URLEncoder.encode(userDeptKey, StandardCharsets.UTF_8) + "&version=" + version, "");
			// The answer replaces the previous file as it is; it is parsed only by a later
			// loadCache.
			Files.writeString(getCacheFile().toPath(), strCache);
			return true;
		}catch(Exception eError){
			eError.printStackTrace();
		}
		return false;
	}

	/**
	 * Without a cache file nothing changes and nobody is told.
	 */
	public void loadCache()
	{
		try{
			File oFile = getCacheFile();
			if(!oFile.exists()) return;
			Properties oProperties = new Properties();
			oProperties.load(new StringReader(Files.readString(oFile.toPath())));
			DataCache oCache = new DataCache();
			// Missing keys read as 0, but a value that is not a number throws
			// NumberFormatException, which the catch below prints, leaving datacache unchanged.
			oCache.version = Integer.parseInt(oProperties.getProperty("version", "0"));
			oCache.activityMethod = Integer.parseInt(oProperties.getProperty("activitymethod", "0"));
			oCache.popupconfig.maxBatchCount = Integer.parseInt(oProperties.getProperty("maxbatchcount", "0"));
			oCache.popupconfig.maxBatchPrintTimeOut = Integer.parseInt(oProperties.getProperty("maxbatchprinttimeout", "0"));
			oCache.popupconfig.maxSnoozeClicks = Integer.parseInt(oProperties.getProperty("maxsnoozeclicks", "0"));
			oCache.popupconfig.maxSnoozeTime = Integer.parseInt(oProperties.getProperty("maxsnoozetime", "0"));
			oCache.popupconfig.display_project_pref = Integer.parseInt(oProperties.getProperty("displayprojectpref", "0"));
			// Defaults to -1 rather than 0: PopupDialog.loadProjects treats a phase option of -1
			// as unset, and an unset config then falls outside 0..3 and ends as NAME_DESC.
			oCache.popupconfig.display_phase_pref = Integer.parseInt(oProperties.getProperty("displayphasepref", "-1"));
			oCache.popupconfig.lock_serversettings = Boolean.parseBoolean(oProperties.getProperty("lockserversettings", "false"));
			// The count alone drives the loop. With projects=2 but only project.0.* keys, the
			// second project is still added with empty number and name and no phases.
			int nProjects = Integer.parseInt(oProperties.getProperty("projects", "0"));
			for(int i=0; i<nProjects; i++)
			{
				AProject oProject = new AProject();
				String strPrefix = "project." + i + ".";
				oProject.number = oProperties.getProperty(strPrefix + "number", "");
				oProject.name = oProperties.getProperty(strPrefix + "name", "");
				int nPhases = Integer.parseInt(oProperties.getProperty(strPrefix + "phases", "0"));
				for(int j=0; j<nPhases; j++)
				{
					APhase oPhase = new APhase();
					oPhase.name = oProperties.getProperty(strPrefix + "phase." + j + ".name", "");
					oPhase.desc = oProperties.getProperty(strPrefix + "phase." + j + ".desc", "");
					oProject.phases.add(oPhase);
				}
				oCache.projectList.add(oProject);
			}
			// Assigned before the notify call, so anything the notify object does that reads
			// getDataCache already sees the new cache.
			datacache = oCache;
			notify.OnChangeDataCache(oCache);
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}
}
