/*
 * Checks persistence by writing through one settings or quick-select manager and reading through a
 * new one. The first test points user.dir at a fresh directory so that a new PopupSettings starts
 * from defaults there, and it restores the property in finally so the other tests keep the shared
 * working directory. The second test stores quick selections through the popup, then rewrites
 * qs.res by hand to see how its entries are keyed per user.
 */
package cynenex;

import static org.junit.Assert.*;

import Abacus.Objects.QuickSelectInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings in AbacusPreferences.xml and quick selections in qs.res, as a new instance reads them. */
public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception
	{
		Fixture.start();
	}

	@Test
	public void settingsPersistPerInstallAndPerUserWithTheirDefaults() throws Exception
	{
		File oFresh = new File(Fixture.work, "fresh");
		oFresh.mkdirs();
		new File(oFresh, "AbacusPreferences.xml").delete();
		String strDir = System.getProperty("user.dir");
		// The test relies on PopupSettings finding its file through user.dir when it is
		// constructed.
		System.setProperty("user.dir", oFresh.getPath());
		try{
			PopupSettings oFirst = new PopupSettings();
			// Defaults are server port 80, local port 9091, project option 0 and phase option -1.
			assertEquals(80, oFirst.getServerPort());
			assertEquals(9091, oFirst.getLocalPort());
			assertEquals(0, oFirst.getShowProjectsOption("u1"));
			assertEquals(-1, oFirst.getShowPhaseOption("u1"));
			oFirst.setServerAddress("billing.example");
			// Only the later of the two port writes is expected to survive.
			oFirst.setServerPort(81);
			oFirst.setServerPort(8081);
			oFirst.setShowProjectsOption("u1", 2);
			oFirst.setEnableBatchPrinting("u1", true);
			PopupSettings oSecond = new PopupSettings();
			assertEquals("billing.example", oSecond.getServerAddress());
			assertEquals(8081, oSecond.getServerPort());
			assertEquals(2, oSecond.getShowProjectsOption("u1"));
			// Values for another user keep their defaults.
			assertEquals(0, oSecond.getShowProjectsOption("u2"));
			assertTrue(oSecond.getEnableBatchPrinting("u1"));
			assertFalse(oSecond.getEnableBatchPrinting("u2"));
		}finally{
			System.setProperty("user.dir", strDir);
		}
	}

	@Test
	public void quickSelectionsAreKeptPerUserAndAStoredOneCountsAsActive() throws Exception
	{
		PopupDialog oPopup = Fixture.popup;
		Fixture.onEdt(() -> {
			// Keeps a quick selection under key k1 from project index 1 (P200) with a bill code
			// and notes, then changes the popup and applies k1 to bring them back.
			oPopup.cmbProject.setSelectedIndex(1);
			oPopup.txtBillCode.setText("QB");
			oPopup.txtNotes.setText("quick");
			oPopup.txtQuickKey.setText("k1");
			oPopup.btnKeepQuick.doClick();
			oPopup.cmbProject.setSelectedIndex(0);
			oPopup.txtBillCode.setText("");
			oPopup.btnUseQuick.doClick();
		});
		assertEquals("P200", ((Abacus.Objects.AProject) oPopup.cmbProject.getSelectedItem()).number);
		assertEquals("QB", oPopup.txtBillCode.getText());
		QuickSelectInfo oInfo = new QuickSelectManager().getQuickSelection("k1");
		assertTrue(oInfo.isActive);
		assertEquals("01", oInfo.phase);
		assertEquals("quick", oInfo.notes);

		Properties oFile = new Properties();
		// Keys are user_key_field; an isactive of 1 counts as active, and an entry under another
		// user is not seen for this user.
		oFile.setProperty(Fixture.user + "_k2_isactive", "1");
		oFile.setProperty(Fixture.user + "_k2_project", "P100");
		oFile.setProperty("other_k3_isactive", "true");
		try(FileOutputStream oOut = new FileOutputStream(new File(Fixture.work, "qs.res"))) { oFile.store(oOut, null); }
		QuickSelectManager oManager = new QuickSelectManager();
		assertTrue(oManager.getQuickSelection("k2").isActive);
		assertEquals("P100", oManager.getQuickSelection("k2").project);
		assertFalse(oManager.getQuickSelection("k3").isActive);
		// k1 is gone because the file was rewritten without it.
		assertFalse(oManager.getQuickSelection("k1").isActive);

		// A selection that sets only key, project and active is stored and read back as active.
		QuickSelectInfo oBare = new QuickSelectInfo();
		oBare.key = "k4";
		oBare.project = "P200";
		oBare.isActive = true;
		oManager.setQuickSelection(oBare);
		QuickSelectInfo oRead = new QuickSelectManager().getQuickSelection("k4");
		assertTrue(oRead.isActive);
		assertEquals("P200", oRead.project);
	}
}
