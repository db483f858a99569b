/*
 * Drives the program's local HTTP listener on Fixture.localPort through an HttpPost client and
 * checks what each request does. A posted activity list lands in the popup's pending list, unless
 * a batch is running for its device, in which case it is uploaded with the batch's stored billing.
 * A datacache request stores the department key and fetches favourites, and it fetches the cache
 * only for a non-zero version. A restart notice reloads the cache and the popup's project list.
 */
package cynenex;

import static org.junit.Assert.*;

import Abacus.Datacache.DataCacheManager;
import Abacus.Http.Client.HttpPost;
import Abacus.InstanceManager;
import Abacus.Objects.AProject;
import Abacus.Objects.ActivityList;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The local listener that the start opens on the application port. */
public class ListenerTest {
	static HttpPost listener;

	@BeforeClass
	public static void start() throws Exception
	{
		Fixture.start();
		listener = new HttpPost("localhost", Fixture.localPort);
	}

	@Test
	public void aPostedListReachesThePopupOrWithBatchOnTheServer() throws Exception
	{
		// Clears batch state and the pending list so that the first post goes to the popup.
		InstanceManager.getInstance().getUIManager().resetBatchVariables();
		Fixture.onEdt(() -> Fixture.popup.pending = new ActivityList());
		assertEquals("ok", listener.get("/newactivity", Fixture.list("Plotter", "one.pdf", "two.pdf").toText()));
		// UIManagerTest.pending drains the event queue before counting, so the posted list has
		// reached the popup.
		assertEquals(2, UIManagerTest.pending());
		assertEquals("two.pdf (Plotter)", Fixture.popup.modelActivities.get(1));

		// A batch of up to 5 for Plotter with project P100, so the next Plotter list goes to the
		// server with that project and leaves the two pending activities alone.
		UIManagerTest.startBatch("Plotter", 5, 0);
		listener.get("/newactivity", Fixture.list("Plotter", "three.pdf").toText());
		assertEquals("three.pdf", Fixture.activity(Fixture.lastUpload(), 0).Document.Name);
		assertEquals("P100", Fixture.activity(Fixture.lastUpload(), 0).BillingInfo.ProjectNumber);
		assertEquals(2, UIManagerTest.pending());
		// Turns batch state off again for the other tests that share the program.
		InstanceManager.getInstance().getUIManager().resetBatchVariables();
	}

	@Test
	public void aDataCacheRequestStoresTheKeyAndDownloadsFavouritesAndNewerCaches() throws Exception
	{
		File oFavourites = new File(Fixture.work, "fav_" + Fixture.user + ".res");
		File oCache = new File(Fixture.work, "datacache.res");
		oFavourites.delete();
		oCache.delete();
		// The key arrives URL-encoded; version 0 fetches favourites but not the cache, and the
		// second request, with version 9, fetches the cache.
		listener.get("/datacache?userdeptkey=Dept%207&aplkey=&version=0", "");
		assertEquals("Dept 7", Fixture.settings().getUserDeptRefKey());
		assertTrue(oFavourites.exists());
		assertFalse(oCache.exists());
		listener.get("/datacache?userdeptkey=&aplkey=&version=9", "");
		assertTrue(oCache.exists());
	}

	@Test
	public void aRestartNoticeReloadsTheCacheFromTheServerInTheSettings() throws Exception
	{
		DataCacheManager oManager = InstanceManager.getInstance().getDataCacheManager();
		Files.writeString(new File(Fixture.work, "datacache.res").toPath(), "projects=1\nproject.0.number=OLD\n");
		oManager.loadCache();
		assertEquals("OLD", ((AProject) oManager.getDataCache().projectList.get(0)).number);
		listener.get("/changenotify?type=restart", "");
		assertEquals(2, oManager.getDataCache().projectList.size());
		// Drains the event queue so that the popup's project combo box has been refilled.
		Fixture.onEdt(() -> {});
		assertEquals(2, Fixture.popup.cmbProject.getItemCount());
	}
}
