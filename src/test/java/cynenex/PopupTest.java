package cynenex;

import static org.junit.Assert.*;

import Abacus.InstanceManager;
import Abacus.Objects.ActivityList;

import javax.swing.JButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The popup as the start opens it with the stand-in's projects. */
public class PopupTest {
	static PopupDialog popup;

	@BeforeClass
	public static void start() throws Exception
	{
		Fixture.start();
		popup = Fixture.popup;
	}

	@Before
	public void clear() throws Exception
	{
		InstanceManager.getInstance().getUIManager().resetBatchVariables();
		// 0 and -1 are the values SettingsTest sees as defaults for a fresh settings file;
		// PreferencesTest changes them.
		Fixture.settings().setShowProjectsOption(Fixture.user, 0);
		Fixture.settings().setShowPhasesOption(Fixture.user, -1);
		Fixture.onEdt(() -> {
			// loadProjects rebuilds the combo boxes after the display options have changed.
			popup.loadProjects();
			popup.pending = new ActivityList();
		});
	}

	@Test
	public void startOpensThePopupWithTheServersProjectsByTheCacheDisplayOptions() throws Exception
	{
		assertTrue(popup.isShowing());
		assertEquals(2, popup.cmbProject.getItemCount());
		// With the options set in clear, an entry shows the number and the name together, as in
		// P100(Harbour Bridge).
		assertEquals("P100(Harbour Bridge)", popup.cmbProject.getItemAt(0).toString());
		assertEquals("01(Design)", popup.cmbPhase.getItemAt(0).toString());
		assertEquals("1.0.0", Fixture.settings().getAppVersion());
		assertNotEquals("", Fixture.settings().getHostName());
	}

	/**
	 * Feeds two Plotter activities to the popup and then, on the event thread, picks the second
	 * project (P200), a bill code and notes, sets the batch box and clicks Accept; the upload is
	 * expected to be done once onEdt returns.
	 */
	void acceptTwoActivities(boolean bBatch) throws Exception
	{
		popup.OnNewActivity(Fixture.list("Plotter", "plan.pdf", "section.pdf"));
		Fixture.onEdt(() -> {
			popup.cmbProject.setSelectedIndex(1);
			popup.txtBillCode.setText("BC1");
			popup.txtNotes.setText("first");
			popup.chkBatch.setSelected(bBatch);
			popup.btnAccept.doClick();
		});
	}

	@Test
	public void acceptStampsThePendingActivitiesAndUploadsThem() throws Exception
	{
		acceptTwoActivities(false);
		ActivityList oUploaded = Fixture.lastUpload();
		assertEquals(2, oUploaded.activitylist.size());
		assertEquals("section.pdf", Fixture.activity(oUploaded, 1).Document.Name);
		assertEquals("P200", Fixture.activity(oUploaded, 1).BillingInfo.ProjectNumber);
		assertEquals("01", Fixture.activity(oUploaded, 1).BillingInfo.PhaseNumber);
		assertEquals("BC1", Fixture.activity(oUploaded, 0).BillingInfo.BillCode);
		assertEquals("first", Fixture.activity(oUploaded, 0).BillingInfo.Notes);
		// Accepting stamps each activity with status accepted as well as the chosen billing, and
		// it empties both the pending list and the list shown.
		assertEquals("accepted", Fixture.activity(oUploaded, 0).Status);
		assertEquals(0, popup.pending.activitylist.size());
		assertEquals(0, popup.modelActivities.size());
		// With the batch box left clear, batch printing stays off for the user.
		assertFalse(Fixture.settings().getEnableBatchPrinting(Fixture.user));
	}

	@Test
	public void batchBoxSendsTheNextListFromThatDeviceStraightToTheServer() throws Exception
	{
		// With the box ticked, the accept keeps its billing as the batch, so the next Plotter list
		// skips the popup and is uploaded with P200 and BC1 while keeping its own media A1.
		acceptTwoActivities(true);
		InstanceManager.getInstance().getUIManager().OnNewActivity(Fixture.list("Plotter", "detail.pdf"));
		Fixture.onEdt(() -> {});
		ActivityList oUploaded = Fixture.lastUpload();
		assertEquals("detail.pdf", Fixture.activity(oUploaded, 0).Document.Name);
		assertEquals("P200", Fixture.activity(oUploaded, 0).BillingInfo.ProjectNumber);
		assertEquals("BC1", Fixture.activity(oUploaded, 0).BillingInfo.BillCode);
		assertEquals("A1", Fixture.activity(oUploaded, 0).BillingInfo.Media);
		assertEquals(0, popup.pending.activitylist.size());
		// The count is 1 after that single-activity list, and the per-user limit is 5.
		assertEquals(1, Fixture.settings().getCurrentBatchPrintCount(Fixture.user));
		assertEquals(5, Fixture.settings().getMaxBatchCountForUser(Fixture.user));
	}

	@Test
	public void snoozeEndsByItsTimerOrExplicitlyWithinTheClickLimit() throws Exception
	{
		PopupSettings oSettings = Fixture.settings();
		// Two snooze clicks are allowed; with time 0 the first snooze ends by its timer, which
		// shows after 500 ms and a drained event queue.
		oSettings.setMaxSnoozeClicks(2);
		oSettings.setMaxSnoozeTime(0);
		try{
			Fixture.onEdt(() -> {
				popup.nSnoozeClicks = 0;
				popup.btnSnooze.doClick();
				assertTrue(popup.isSnoozed());
			});
			Thread.sleep(500);
			Fixture.onEdt(() -> {});
			assertFalse(popup.isSnoozed());

			// With time 10 the second snooze is still on for the rest of the test; a Preferences
			// window opened during it shows btnEndSnooze.
			oSettings.setMaxSnoozeTime(10);
			Preferences[] oPrefs = new Preferences[1];
			Fixture.onEdt(() -> {
				popup.btnSnooze.doClick();
				oPrefs[0] = new Preferences(popup);
			});
			assertTrue(popup.isSnoozed());
			// A list that arrives during a snooze is queued in pending without ending the snooze.
			popup.OnNewActivity(Fixture.list("Plotter", "waiting.pdf"));
			Fixture.onEdt(() -> {});
			assertTrue(popup.isSnoozed());
			assertEquals(1, popup.pending.activitylist.size());
			JButton oEnd = Fixture.named(oPrefs[0], "btnEndSnooze");
			assertTrue(oEnd.isVisible());
			// Ending the snooze from Preferences also disposes of that window.
			Fixture.onEdt(oEnd::doClick);
			assertFalse(popup.isSnoozed());
			assertFalse(oPrefs[0].isDisplayable());

			// Two clicks were used since nSnoozeClicks was reset to 0, so this third click no
			// longer snoozes.
			Fixture.onEdt(() -> popup.btnSnooze.doClick());
			assertFalse(popup.isSnoozed());
		}finally{
			oSettings.setMaxSnoozeClicks(3);
			oSettings.setMaxSnoozeTime(5);
		}
	}
}
