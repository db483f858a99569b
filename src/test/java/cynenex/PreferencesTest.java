/*
 * Opens the Preferences window over the shared popup and drives it as a user would: it finds
 * controls by their component names, clicks buttons and answers the option panes they raise. click
 * posts the click with invokeLater instead of waiting, because a click that opens a modal dialog
 * does not return until that dialog closes. The test thread then answers the dialog through
 * Fixture.answerDialog. The tests cover favourites and display options, server address and port
 * checks, a cache that locks the server settings, and saving changed server and name settings.
 */
package cynenex;

import static org.junit.Assert.*;

import Abacus.Datacache.DataCacheManager;
import Abacus.Http.Client.HttpPost;
import Abacus.InstanceManager;
import Abacus.Objects.AbacusFavourites;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Preferences window as the popup opens it. */
public class PreferencesTest {

	@BeforeClass
	public static void start() throws Exception
	{
		Fixture.start();
	}

	static Preferences open() throws Exception
	{
		// A one-element array carries the window out of the lambda, since a lambda can only
		// capture effectively final locals.
		Preferences[] oPrefs = new Preferences[1];
		Fixture.onEdt(() -> oPrefs[0] = new Preferences(Fixture.popup));
		return oPrefs[0];
	}

	static void click(Preferences oPrefs, String strName) throws Exception
	{
		AbstractButton oButton = Fixture.named(oPrefs, strName);
		SwingUtilities.invokeLater(oButton::doClick);
	}

	@Test
	public void favouritesAndDisplayOptionsAreSavedToFileAndServer() throws Exception
	{
		AbacusFavourites oEmpty = new AbacusFavourites();
		oEmpty.userName = Fixture.user;
		// Starts from an empty favourites set for this user so that both master projects can be
		// added.
		InstanceManager.getInstance().getFavManager().updateUserFavorites(oEmpty);
		Preferences oPrefs = open();
		JList oMaster = Fixture.named(oPrefs, "listMasterProjects");
		JList oFavourites = Fixture.named(oPrefs, "listFavourites");
		assertEquals(2, oMaster.getModel().getSize());
		assertEquals(0, oFavourites.getModel().getSize());
		// Adds both projects, then tries P100 a second time, which is refused with a message.
		Fixture.onEdt(() -> oMaster.setSelectedIndices(new int[] { 0, 1 }));
		click(oPrefs, "btnAddFav");
		Fixture.onEdt(() -> oMaster.setSelectedIndex(0));
		click(oPrefs, "btnAddFav");
		assertEquals("Project P100 already exists", Fixture.answerDialog(JOptionPane.OK_OPTION));
		// Removes the second favourite, P200; on Cancel the save question is answered with Cancel,
		// which leaves the window open with its changes.
		Fixture.onEdt(() -> oFavourites.setSelectedIndex(1));
		click(oPrefs, "btnRemoveFav");
		click(oPrefs, "btnCancel");
		assertEquals("Do you want to save changes", Fixture.answerDialog(JOptionPane.CANCEL_OPTION));
		// Project display index 0 and phase display index 1, which the popup then shows as names
		// only.
		Fixture.onEdt(() -> {
			((JComboBox) Fixture.named(oPrefs, "cmbProjectDisplay")).setSelectedIndex(0);
			((JComboBox) Fixture.named(oPrefs, "cmbPhaseDisplay")).setSelectedIndex(1);
		});
		click(oPrefs, "btnSave");
		// The click was posted with invokeLater, so the queue is drained twice before checking
		// that the window is gone.
		Fixture.onEdt(() -> {});
		Fixture.onEdt(() -> {});
		assertFalse(oPrefs.isDisplayable());

		AbacusFavourites oSaved = InstanceManager.getInstance().getFavManager().getUserFavourites(Fixture.user);
		assertEquals(1, oSaved.projects.size());
		assertEquals("P100", oSaved.projects.get(0));
		String strServer = new HttpPost("localhost", Fixture.serverPort).get("/favourites?user=" + Fixture.user, "");
		assertTrue(strServer, strServer.contains("project.0=P100") && strServer.contains("projects=1"));
		assertEquals("Harbour Bridge", Fixture.popup.cmbProject.getItemAt(0).toString());
		assertEquals("Design", Fixture.popup.cmbPhase.getItemAt(0).toString());

		// A new window reads back the saved display options and the single favourite.
		Preferences oAgain = open();
		assertEquals(0, ((JComboBox) Fixture.named(oAgain, "cmbProjectDisplay")).getSelectedIndex());
		assertEquals(1, ((JComboBox) Fixture.named(oAgain, "cmbPhaseDisplay")).getSelectedIndex());
		JList oAgainFavourites = Fixture.named(oAgain, "listFavourites");
		assertEquals(1, oAgainFavourites.getModel().getSize());
		Fixture.onEdt(() -> oAgainFavourites.setSelectedIndex(0));
		click(oAgain, "btnRemoveFav");
		// Closing through the window's close event raises the same save question as Cancel;
		// answering No discards the removal, so one favourite remains.
		Fixture.onEdt(() -> oAgain.dispatchEvent(new WindowEvent(oAgain, WindowEvent.WINDOW_CLOSING)));
		assertEquals("Do you want to save changes", Fixture.answerDialog(JOptionPane.NO_OPTION));
		Fixture.onEdt(() -> {});
		assertFalse(oAgain.isDisplayable());
		assertEquals(1, InstanceManager.getInstance().getFavManager().getUserFavourites(Fixture.user).projects.size());
		// Puts back the display options the other tests expect.
		Fixture.settings().setShowProjectsOption(Fixture.user, 0);
		Fixture.settings().setShowPhasesOption(Fixture.user, -1);
	}

	@Test
	public void anEmptyServerOrABadPortIsRefusedAndNothingWritten() throws Exception
	{
		Preferences oPrefs = open();
		// Ticking the box makes the server fields editable.
		click(oPrefs, "chkModifyServerSettings");
		TextField oServer = Fixture.named(oPrefs, "txtServer");
		TextField oPort = Fixture.named(oPrefs, "txtServerPort");
		Fixture.onEdt(() -> oServer.setText(""));
		click(oPrefs, "btnSave");
		assertEquals("Invalid server name", Fixture.answerDialog(JOptionPane.OK_OPTION));
		Fixture.onEdt(() -> {
			oServer.setText("otherhost");
			// A port that contains a non-digit is refused as invalid.
			oPort.setText("80x");
		});
		click(oPrefs, "btnSave");
		assertEquals("invalid port", Fixture.answerDialog(JOptionPane.OK_OPTION));
		// Calls the port field's first key listener directly with a typed x, as a keystroke would.
		Fixture.onEdt(() -> oPort.getKeyListeners()[0].keyTyped(new KeyEvent(oPort, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x')));
		click(oPrefs, "btnCancel");
		// Answering Yes to the save question, whether from Cancel or from closing, runs the same
		// checks, so the port message comes back and the window stays open with nothing written to
		// the settings.
		assertEquals("Do you want to save changes", Fixture.answerDialog(JOptionPane.YES_OPTION));
		assertEquals("invalid port", Fixture.answerDialog(JOptionPane.OK_OPTION));
		Fixture.onEdt(() -> oPrefs.dispatchEvent(new WindowEvent(oPrefs, WindowEvent.WINDOW_CLOSING)));
		assertEquals("Do you want to save changes", Fixture.answerDialog(JOptionPane.YES_OPTION));
		assertEquals("invalid port", Fixture.answerDialog(JOptionPane.OK_OPTION));
		Fixture.onEdt(() -> {});
		assertTrue(oPrefs.isShowing());
		assertEquals("80x", oPort.getText());
		assertEquals("localhost", Fixture.settings().getServerAddress());
		assertEquals(Fixture.serverPort, Fixture.settings().getServerPort());
		// Finally leaves without saving so that the window closes.
		click(oPrefs, "btnCancel");
		assertEquals("Do you want to save changes", Fixture.answerDialog(JOptionPane.NO_OPTION));
	}

	@Test
	public void aCacheThatLocksTheServerSettingsKeepsAddressAndPortDisabled() throws Exception
	{
		DataCacheManager oManager = InstanceManager.getInstance().getDataCacheManager();
		assertTrue(oManager.downloadDataCache("", 0));
		Files.writeString(new File(Fixture.work, "datacache.res").toPath(), "\nlockserversettings=true\n", StandardOpenOption.APPEND);
		oManager.loadCache();
		// With the address emptied as well, the window opens with the modify box ticked and the
		// server fields disabled.
		Fixture.settings().setServerAddress("");
		try{
			Preferences oPrefs = open();
			TextField oServer = Fixture.named(oPrefs, "txtServer");
			TextField oPort = Fixture.named(oPrefs, "txtServerPort");
			assertTrue(((AbstractButton) Fixture.named(oPrefs, "chkModifyServerSettings")).isSelected());
			assertFalse(oServer.isEnabled() || oPort.isEnabled());
			// Toggling the box twice leaves the server fields disabled, while other controls such
			// as the given-name field are enabled.
			click(oPrefs, "chkModifyServerSettings");
			click(oPrefs, "chkModifyServerSettings");
			Fixture.onEdt(() -> {});
			assertTrue(((JTextField) Fixture.named(oPrefs, "txtGivenName")).isEnabled());
			assertFalse(oServer.isEnabled() || oPort.isEnabled());
			Fixture.onEdt(oPrefs::dispose);
		}finally{
			// Restores the address and an unlocked cache for the other tests.
			Fixture.settings().setServerAddress("localhost");
			oManager.downloadDataCache("", 0);
			oManager.loadCache();
		}
	}

	@Test
	public void aChangedServerAndNameOptionAreSavedAndTheCacheDownloaded() throws Exception
	{
		PopupSettings oSettings = Fixture.settings();
		oSettings.setServerPort(Fixture.freePort());
		File oCache = new File(Fixture.work, "datacache.res");
		oCache.delete();
		Preferences oPrefs = open();
		click(oPrefs, "chkModifyServerSettings");
		// Chooses the given-name option; desk-7 is typed into its field below.
		click(oPrefs, "rdoUseGivenName");
		Fixture.onEdt(() -> {
			((TextField) Fixture.named(oPrefs, "txtServerPort")).setText(String.valueOf(Fixture.serverPort));
			((JTextField) Fixture.named(oPrefs, "txtGivenName")).setText("desk-7");
		});
		click(oPrefs, "btnSave");
		Fixture.onEdt(() -> {});
		Fixture.onEdt(() -> {});
		assertFalse(oPrefs.isDisplayable());
		assertEquals(Fixture.serverPort, oSettings.getServerPort());
		assertTrue(oCache.exists());
		// The given-name choice is expected to be stored as name type 8.
		assertEquals(8, oSettings.getMacNameType());
		// A new PopupSettings reads the given name back from the preferences file.
		assertEquals("desk-7", new PopupSettings().getComputerGivenName());
		assertNotEquals("", oSettings.getHostName());
	}
}
