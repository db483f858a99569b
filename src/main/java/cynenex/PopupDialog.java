/*
 * The pending list is the popup's shared state: OnNewActivity appends to it and accept stamps,
 * uploads and replaces it, both on the Swing thread. loadProjects fills the project combo from the
 * loaded data cache and fixes the phase display option; choosing a project fires loadPhases, which
 * fills the phase combo with that option. Snoozing sets a flag that keeps new activities from
 * raising the window until the timer or endSnoozeExplicit clears it. main sets the app version
 * before building the popup, whose title reads it, then loads the cache and starts the listener.
 */
package cynenex;

import Abacus.ActivityUploader;
import Abacus.Datacache.DataCache;
import Abacus.InstanceManager;
import Abacus.Objects.AActivity;
import Abacus.Objects.APhase;
import Abacus.Objects.AProject;
import Abacus.Objects.ActivityList;
import Abacus.Objects.QuickSelectInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The popup, the program's main window. It shows the pending activities, lets the user pick the
 * project, phase, bill code and notes, and on Accept stamps the activities and uploads them. The
 * batch box makes the accepted values the user's batch, so UIManager stamps the next lists from
 * that device without the popup. Calls from the listener thread go onto the Swing thread.
 */
public class PopupDialog extends JFrame {
	/**
	 * Written into PopupSettings by main; the window title reads it back through
	 * InstanceManager.getAppVersion.
	 */
	static String APP_VERSION = "1.0.0";

	/**
	 * Grows across OnNewActivity calls until a successful upload in accept replaces it.
	 */
	ActivityList pending = new ActivityList();
	DefaultListModel modelActivities = new DefaultListModel();
	JList listActivities = new JList(modelActivities);
	JComboBox cmbProject = new JComboBox();
	JComboBox cmbPhase = new JComboBox();
	JTextField txtBillCode = new JTextField(14);
	JTextField txtNotes = new JTextField(14);
	JTextField txtQuickKey = new JTextField(6);
	JButton btnUseQuick = new JButton("Use");
	JButton btnKeepQuick = new JButton("Keep");
	JCheckBox chkBatch = new JCheckBox("Batch");
	JButton btnAccept = new JButton("Accept");
	JButton btnSnooze = new JButton("Snooze");
	JButton btnPreferences = new JButton("Preferences");
	QuickSelectManager quickSelect = new QuickSelectManager();
	/**
	 * Null until the first snooze; each snooze creates a new one-shot timer.
	 */
	Timer snoozeTimer = null;
	boolean bSnoozed = false;
	/**
	 * Counts snoozes since the last successful accept; only accept resets it.
	 */
	int nSnoozeClicks = 0;
	/**
	 * Set by loadProjects and read by loadPhases, so phases follow the display option of the last
	 * project load.
	 */
	int nPhaseDisplay = APhase.PHASE_DISPLAY_OPTION_NAME_DESC;

	public PopupDialog()
	{
		setTitle("Abacus Billing Popup v" + InstanceManager.getInstance().getAppVersion());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel oForm = new JPanel(new GridLayout(0, 2, 4, 4));
		oForm.add(new JLabel("Project"));
		oForm.add(cmbProject);
		oForm.add(new JLabel("Phase"));
		oForm.add(cmbPhase);
		oForm.add(new JLabel("Bill Code"));
		oForm.add(txtBillCode);
		oForm.add(new JLabel("Notes"));
		oForm.add(txtNotes);
		oForm.add(new JLabel("Quick Select"));
		JPanel oQuick = new JPanel();
		oQuick.add(txtQuickKey);
		oQuick.add(btnUseQuick);
		oQuick.add(btnKeepQuick);
		oForm.add(oQuick);
		JPanel oButtons = new JPanel();
		oButtons.add(chkBatch);
		oButtons.add(btnAccept);
		oButtons.add(btnSnooze);
		oButtons.add(btnPreferences);
		JScrollPane oActivities = new JScrollPane(listActivities);
		oActivities.setPreferredSize(new Dimension(420, 100));
		getContentPane().add(oActivities, BorderLayout.NORTH);
		getContentPane().add(oForm, BorderLayout.CENTER);
		getContentPane().add(oButtons, BorderLayout.SOUTH);
		// Adding the first project to an empty combo selects it and fires this listener, so the
		// phases fill without a separate call.
		cmbProject.addActionListener(evt -> loadPhases());
		btnUseQuick.addActionListener(evt -> useQuickSelection());
		btnKeepQuick.addActionListener(evt -> keepQuickSelection());
		btnAccept.addActionListener(evt -> accept());
		btnSnooze.addActionListener(evt -> snooze());
		btnPreferences.addActionListener(evt -> new Preferences(this).setVisible(true));
		pack();
		// In main no cache is loaded yet when the popup is built, so the combo stays empty until
		// loadProjects runs again.
		loadProjects();
	}

	/**
	 * Fills the project list from the data cache, shown by the user's project display option
	 * (0 falls back to the cache config, then to NUMBERNAME), and keeps the phase display option
	 * (-1 falls back to the cache config, then to NAME_DESC) for the phase list.
	 */
	void loadProjects()
	{
		DataCache oCache = InstanceManager.getInstance().getDataCacheManager().getDataCache();
		PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
		String user = InstanceManager.getInstance().getCurrentUser();
		int nProjectDisplay = oSettings.getShowProjectsOption(user);
		nPhaseDisplay = oSettings.getShowPhaseOption(user);
		if(oCache != null && nProjectDisplay == 0) nProjectDisplay = oCache.popupconfig.display_project_pref;
		if(oCache != null && nPhaseDisplay == -1) nPhaseDisplay = oCache.popupconfig.display_phase_pref;
		// For a user option of 0 and a cache config of 0 the value stays 0, outside 1..4, and
		// becomes NUMBERNAME.
		if(nProjectDisplay < AProject.PROJECT_DISPLAY_OPTION_BY_NAME || nProjectDisplay > AProject.PROJECT_DISPLAY_OPTION_NUMBERNAME)
			nProjectDisplay = AProject.PROJECT_DISPLAY_OPTION_NUMBERNAME;
		if(nPhaseDisplay < APhase.PHASE_DISPLAY_OPTION_NAME || nPhaseDisplay > APhase.PHASE_DISPLAY_OPTION_DESC_NAME)
			nPhaseDisplay = APhase.PHASE_DISPLAY_OPTION_NAME_DESC;
		// Cleared before the null check, so projects from an earlier cache disappear when none is
		// loaded.
		cmbProject.removeAllItems();
		if(oCache == null) return;
		for(int i=0; i<oCache.projectList.size(); i++)
		{
			AProject oProject = (AProject) oCache.projectList.get(i);
			// Sets the option on the cache's own AProject objects, which toString reads when the
			// combo draws them.
			oProject.displaypref = nProjectDisplay;
			cmbProject.addItem(oProject);
		}
	}

	private void loadPhases()
	{
		cmbPhase.removeAllItems();
		AProject oProject = (AProject) cmbProject.getSelectedItem();
		// No selection, as with an empty project combo, leaves the phase list empty.
		if(oProject == null) return;
		for(int i=0; i<oProject.phases.size(); i++)
		{
			APhase oPhase = (APhase) oProject.phases.get(i);
			oPhase.displaypref = nPhaseDisplay;
			cmbPhase.addItem(oPhase);
		}
	}

	private String getSelectedProjectNumber()
	{
		AProject oProject = (AProject) cmbProject.getSelectedItem();
		// Activities carry the project's number but the phase's name; the empty string stands for
		// no selection.
		return oProject == null ? "" : oProject.number;
	}

	private String getSelectedPhaseName()
	{
		APhase oPhase = (APhase) cmbPhase.getSelectedItem();
		return oPhase == null ? "" : oPhase.name;
	}

	private void showActivities()
	{
		modelActivities.clear();
		for(int i=0; i<pending.activitylist.size(); i++)
		{
			AActivity oActivity = (AActivity) pending.activitylist.get(i);
			modelActivities.addElement(oActivity.Document.Name + " (" + oActivity.Document.DeviceName + ")");
		}
	}

	private void showPopup()
	{
		// Undoes the ICONIFIED state set by snooze before bringing the window forward.
		setExtendedState(JFrame.NORMAL);
		setVisible(true);
		toFront();
	}

	/**
	 * The list joins the pending activities; the popup comes up unless it is snoozed.
	 */
	public void OnNewActivity(ActivityList list)
	{
		// Called from the listener thread; running on the Swing thread keeps every change to
		// pending on one thread, the same one accept runs on.
		SwingUtilities.invokeLater(() -> {
			pending.activitylist.addAll(list.activitylist);
			showActivities();
			// While snoozed the list still updates but the window stays minimized.
			if(!bSnoozed) showPopup();
		});
	}

	public void OnRefreshDataCache(int version)
	{
		// The version is not used; the projects are simply reloaded from whatever cache is loaded.
		SwingUtilities.invokeLater(this::loadProjects);
	}

	public void OnChangeSettings()
	{
		SwingUtilities.invokeLater(this::loadProjects);
	}

	/**
	 * Stamps each pending activity and uploads the list; the list is cleared only when the upload
	 * succeeds.
	 */
	void accept()
	{
		if(pending.activitylist.size() == 0) return;
		String strProject = getSelectedProjectNumber();
		String strPhase = getSelectedPhaseName();
		// Every pending activity gets the same values; Media and custom fields keep what arrived
		// with the activity.
		for(int i=0; i<pending.activitylist.size(); i++)
		{
			AActivity oActivity = (AActivity) pending.activitylist.get(i);
			oActivity.BillingInfo.ProjectNumber = strProject;
			oActivity.BillingInfo.PhaseNumber = strPhase;
			oActivity.BillingInfo.BillCode = txtBillCode.getText();
			oActivity.BillingInfo.Notes = txtNotes.getText();
			oActivity.Status = "accepted";
		}
		// Runs before the upload, so the batch settings are saved even when the upload then fails.
		if(chkBatch.isSelected()) startBatch(strProject, strPhase);
		try{
			new ActivityUploader(InstanceManager.getInstance()).UploadActivity(pending);
			// Replaced only after UploadActivity returns; on failure the stamped activities stay
			// pending and the next accept stamps them again.
			pending = new ActivityList();
			nSnoozeClicks = 0;
			showActivities();
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

	/**
	 * The accepted values become the user's batch, from the first activity's device, up to the
	 * configured batch count.
	 */
	private void startBatch(String strProject, String strPhase)
	{
		try{
			String user = InstanceManager.getInstance().getCurrentUser();
			PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
			// Index 0 exists because accept returns early on an empty list.
			AActivity oFirst = (AActivity) pending.activitylist.get(0);
			oSettings.setMaxBatchCountForUser(user, oSettings.getMaxBatchPrintCount());
			oSettings.setCurrentBatchPrintCount(user, 0);
			oSettings.setLastBatchPrintDeviceName(user, oFirst.Document.DeviceName);
			oSettings.setLastBatchProject(user, strProject);
			oSettings.setLastBatchPhase(user, strPhase);
			oSettings.setLastBatchBillCode(user, txtBillCode.getText());
			oSettings.setLastBatchNotes(user, txtNotes.getText());
			oSettings.setLastBatchMedia(user, oFirst.BillingInfo.Media);
			oSettings.setLastBatchPrintTime(user, new Date());
			oSettings.setLastBatchCustomField(user, "");
			oSettings.setEnableBatchPrinting(user, true);
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

	/**
	 * Minimizes the popup for the configured minutes, at most the configured number of times
	 * between two accepts.
	 */
	void snooze()
	{
		try{
			PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
			// Once the count reaches the limit, Snooze does nothing until a successful accept
			// resets the count.
			if(nSnoozeClicks >= oSettings.getMaxSnoozeClicks(0)) return;
			int nMinutes = oSettings.getMaxSnoozeTime(0);
			nSnoozeClicks++;
			bSnoozed = true;
			// Minutes to milliseconds, for example 5 minutes gives 300000 ms; the timer fires once
			// and then ends the snooze.
			snoozeTimer = new Timer(nMinutes * 60000, evt -> endSnoozeExplicit());
			snoozeTimer.setRepeats(false);
			snoozeTimer.start();
			setExtendedState(JFrame.ICONIFIED);
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

	public boolean isSnoozed()
	{
		return bSnoozed;
	}

	public void endSnoozeExplicit()
	{
		// Stopping the timer keeps it from calling showPopup a second time after an early end.
		if(snoozeTimer != null) snoozeTimer.stop();
		bSnoozed = false;
		showPopup();
	}

	void useQuickSelection()
	{
		QuickSelectInfo oInfo = quickSelect.getQuickSelection(txtQuickKey.getText());
		// An inactive selection leaves the form unchanged.
		if(!oInfo.isActive) return;
		// Selecting the project fires loadPhases, so the phase combo already holds that project's
		// phases when the next loop searches it; without a match the current selection stays.
		for(int i=0; i<cmbProject.getItemCount(); i++)
			if(((AProject) cmbProject.getItemAt(i)).number.equals(oInfo.project)) cmbProject.setSelectedIndex(i);
		for(int i=0; i<cmbPhase.getItemCount(); i++)
			if(((APhase) cmbPhase.getItemAt(i)).name.equals(oInfo.phase)) cmbPhase.setSelectedIndex(i);
		txtBillCode.setText(oInfo.billcode);
		txtNotes.setText(oInfo.notes);
	}

	void keepQuickSelection()
	{
		QuickSelectInfo oInfo = new QuickSelectInfo();
		oInfo.key = txtQuickKey.getText();
		oInfo.project = getSelectedProjectNumber();
		oInfo.phase = getSelectedPhaseName();
		oInfo.billcode = txtBillCode.getText();
		oInfo.notes = txtNotes.getText();
		oInfo.customField = "";
		// Marked active so that useQuickSelection applies it when the key is used later.
		oInfo.isActive = true;
		quickSelect.setQuickSelection(oInfo);
	}

	/**
	 * The start: writes the version and host name, downloads and loads the data cache, starts the
	 * local listener and shows the popup.
	 */
	public static void main(String[] args)
	{
		InstanceManager oInstance = InstanceManager.getInstance();
		PopupSettings oSettings = oInstance.getUIManager().getPopupSettings();
		oSettings.setAppVersion(APP_VERSION);
		oSettings.setMacNameType(oSettings.getMacNameType());
		PopupDialog oPopup = new PopupDialog();
		oInstance.getUIManager().init(oPopup);
		// The result is not checked; loadCache then reads whatever file exists, so a file from an
		// earlier run is used when the server cannot be reached.
		oInstance.getDataCacheManager().downloadDataCache(oSettings.getUserDeptRefKey(), 0);
		oInstance.getDataCacheManager().loadCache();
		// Started only after the cache is loaded, so requests that reach the listener find a cache
		// already in memory when the file could be read.
		oInstance.startListener();
		oPopup.setVisible(true);
	}
}
