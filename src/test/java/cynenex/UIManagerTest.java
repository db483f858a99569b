/*
 * Calls the UI manager and the data cache manager directly, then checks the effects in the
 * settings, the favourites file, the upload log and the popup's pending list. startBatch writes a
 * whole batch state for the user into the settings, and pending drains the event queue before
 * counting the popup's pending activities; ListenerTest reuses both. The tests cover copying cache
 * limits into the settings, storing keys from a data cache request, and batch uploads that stop at
 * a change of device or at the count limit.
 */
package cynenex;

import static org.junit.Assert.*;

import Abacus.Datacache.DataCacheManager;
import Abacus.InstanceManager;
import Abacus.Objects.ActivityList;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** UIManager's notifications as the data cache manager, the listener and the popup reach it. */
public class UIManagerTest {
	static UIManager uiManager;
	static File favourites = new File(Fixture.work, "fav_" + Fixture.user + ".res");

	@BeforeClass
	public static void start() throws Exception
	{
		Fixture.start();
		uiManager = InstanceManager.getInstance().getUIManager();
	}

	@Test
	public void loadedCacheLimitsAreCopiedIntoTheSettings() throws Exception
	{
		PopupSettings oSettings = Fixture.settings();
		// Both limits are zeroed so that the values checked below must come from the loaded cache.
		oSettings.setMaxBatchPrintCount(0);
		oSettings.setMaxSnoozeClicks(0);
		DataCacheManager oManager = InstanceManager.getInstance().getDataCacheManager();
		File oCache = new File(Fixture.work, "datacache.res");
		oCache.delete();
		// With no server address the download fails and writes no file.
		oSettings.setServerAddress("");
		assertFalse(oManager.downloadDataCache("", 0));
		assertFalse(oCache.exists());
		oSettings.setServerAddress("localhost");
		assertTrue(oManager.downloadDataCache("", 0));
		oManager.loadCache();
		assertEquals(5, oSettings.getMaxBatchPrintCount());
		assertEquals(30, oSettings.getBatchPrintTimeOut().intValue());
		assertEquals(3, oSettings.getMaxSnoozeClicks(0));
		assertEquals(5, oSettings.getMaxSnoozeTime(0));
		assertEquals(2, oManager.getDataCache().projectList.size());
	}

	@Test
	public void dataCacheRequestStoresNewKeysAndDownloadsTheFavourites() throws Exception
	{
		PopupSettings oSettings = Fixture.settings();
		oSettings.setUserDeptRefKey("D0");
		favourites.delete();
		// Non-empty keys are stored and the user's favourites are fetched, giving department Eng
		// and P200 from the seed.
		uiManager.OnDataCacheRequest("D1", "A1");
		assertEquals("D1", oSettings.getUserDeptRefKey());
		assertEquals("A1", oSettings.getAPLRefKey());
		assertEquals("Eng", InstanceManager.getInstance().getFavManager().getDepartmentForUser(Fixture.user));
		assertEquals("P200", InstanceManager.getInstance().getFavManager().getUserFavourites(Fixture.user).projects.get(0));
		favourites.delete();
		// Repeating the stored department key with an empty APL key, and then sending two empty
		// keys, leaves both keys unchanged and fetches no favourites.
		uiManager.OnDataCacheRequest("D1", "");
		uiManager.OnDataCacheRequest("", "");
		assertFalse(favourites.exists());
		assertEquals("D1", oSettings.getUserDeptRefKey());
		assertEquals("A1", oSettings.getAPLRefKey());
	}

	/**
	 * Turns batch printing on for the user with limit nMax, count nCurrent and the given last
	 * device, then stores project P100, phase 02, bill code B9 and notes batch as the batch
	 * billing.
	 */
	static void startBatch(String strDevice, int nMax, int nCurrent)
	{
		PopupSettings oSettings = Fixture.settings();
		oSettings.setEnableBatchPrinting(Fixture.user, true);
		oSettings.setMaxBatchCountForUser(Fixture.user, nMax);
		oSettings.setCurrentBatchPrintCount(Fixture.user, nCurrent);
		oSettings.setLastBatchPrintDeviceName(Fixture.user, strDevice);
		oSettings.setLastBatchProject(Fixture.user, "P100");
		oSettings.setLastBatchPhase(Fixture.user, "02");
		oSettings.setLastBatchBillCode(Fixture.user, "B9");
		oSettings.setLastBatchNotes(Fixture.user, "batch");
	}

	static int pending() throws Exception
	{
		// Drains the event queue first so that lists handed to the popup are counted.
		Fixture.onEdt(() -> {});
		return Fixture.popup.pending.activitylist.size();
	}

	@Test
	public void batchStampsAndUploadsListsFromTheStoredDeviceUntilTheCount() throws Exception
	{
		Fixture.onEdt(() -> Fixture.popup.pending = new ActivityList());
		startBatch("Dev1", 3, 0);
		// Two Dev1 activities under a limit of 3 are uploaded with the batch billing, and the
		// count becomes 2.
		uiManager.OnNewActivity(Fixture.list("Dev1", "a.pdf", "b.pdf"));
		ActivityList oUploaded = Fixture.lastUpload();
		assertEquals("b.pdf", Fixture.activity(oUploaded, 1).Document.Name);
		assertEquals("P100", Fixture.activity(oUploaded, 1).BillingInfo.ProjectNumber);
		assertEquals("02", Fixture.activity(oUploaded, 0).BillingInfo.PhaseNumber);
		assertEquals("B9", Fixture.activity(oUploaded, 0).BillingInfo.BillCode);
		assertEquals("accepted", Fixture.activity(oUploaded, 0).Status);
		assertEquals(2, Fixture.settings().getCurrentBatchPrintCount(Fixture.user));
		assertEquals(0, pending());

		// A list from another device ends the batch and goes to the popup instead.
		uiManager.OnNewActivity(Fixture.list("Dev2", "c.pdf"));
		assertFalse(Fixture.settings().getEnableBatchPrinting(Fixture.user));
		assertEquals(1, pending());

		// Count 2 of 3 plus two more activities would pass the limit, so the batch is turned off
		// and its project cleared; both activities join c.pdf in pending for 3, and the last
		// upload is still the a.pdf and b.pdf list.
		startBatch("Dev1", 3, 2);
		uiManager.OnNewActivity(Fixture.list("Dev1", "d.pdf", "e.pdf"));
		assertFalse(Fixture.settings().getEnableBatchPrinting(Fixture.user));
		assertEquals("", Fixture.settings().getLastBatchProject(Fixture.user));
		assertEquals(3, pending());
		assertEquals("b.pdf", Fixture.activity(Fixture.lastUpload(), 1).Document.Name);
	}
}
