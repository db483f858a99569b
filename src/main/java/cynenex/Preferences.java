/*
 * Runs a preferences window where the user picks favourite projects from the cached project list,
 * chooses how project and phase names are shown, sets the server address and port, and chooses
 * which computer name is used for registration. Construction builds the widgets, then Init reads
 * the data cache and the shared popup settings to fill the lists, fields and combos. Two dirty
 * flags track edits: one drives the save prompt on Cancel or close, the other decides whether the
 * computer-name choice is written. Save writes the display options and name choice to the popup
 * settings. When the server changed, it also stores the server, refreshes the cache, downloads
 * favourites and sends a restart request to a local port; otherwise, with a non-empty host name,
 * it writes the favourites locally and to the server. Every dispose of the window, including
 * Save's own, passes through the Cancel logic, which can prompt to save.
 */
package cynenex;

import Abacus.AbacusFavouritesManager;
import Abacus.Datacache.DataCache;
import Abacus.Datacache.DataCacheManager;
import Abacus.InstanceManager;
import Abacus.Http.Client.HttpPost;
import Abacus.Objects.APhase;
import Abacus.Objects.AProject;
import Abacus.Objects.AbacusFavourites;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Holds at most one parent popup, which is asked about snooze and told after a save. It may be
 * null; Init then looks one up, and if none is found the snooze button stays hidden and saves
 * notify no one.
 */
public class Preferences extends javax.swing.JFrame {

    Font boldFont;

    /**
     * Every use in this class checks it for null first, so a window without a parent still opens,
     * saves and closes.
     */
    private PopupDialog popupparent = null;


    /**
     * Called only at the end of a completed save, after the settings and favourites have been
     * written, so the parent sees the new values.
     */
    private void notifyParentAboutChange() {
        if (popupparent != null) {
            popupparent.OnChangeSettings();
        }
    }

    /**
     * The parent is stored before Init so Init's fallback lookup is skipped. The list models are
     * attached after initComponents, because the lists are created there, and before Init, because
     * loadProjects fills the models.
     */
    public Preferences(PopupDialog pParent) {
        popupparent = pParent;
        setTitle("Abacus Billing Popup v" + InstanceManager.getInstance().getAppVersion());
        initComponents();
        listFavourites.setModel(modelFav);
        listMasterProjects.setModel(modelmaster);
        Init();
    }

    /**
     * Builds the same window without a parent; Init then tries to take the popup from the UI
     * manager.
     */
    public Preferences() {
        setTitle("Abacus Billing Popup v" + InstanceManager.getInstance().getAppVersion());
        initComponents();
        listFavourites.setModel(modelFav);
        listMasterProjects.setModel(modelmaster);
        Init();
    }
    /**
     * Dirty flag behind the save prompt in btnCancelActionPerformed. It is set by typing in the
     * server or port fields and by adding or removing favourites. It is cleared only by a
     * completed save or by answering No.
     */
    boolean bisDataChanged = false;
    /**
     * Gates saveMacNameChanges and is set when a name radio is clicked or the given name is typed
     * in. These edits do not touch bisDataChanged, so on their own they do not raise the save
     * prompt.
     */
    boolean bisMacMachineNameChanged = false;
    /**
     * Every project from the cache, in cache order, each with the current project display option
     * written onto it.
     */
    DefaultListModel modelmaster = new DefaultListModel();
    /**
     * Working copy of the favourites shown in listFavourites; Save uploads exactly this list, not
     * the stored favourites.
     */
    DefaultListModel modelFav = new DefaultListModel();
    /**
     * Re-taken on every Init call. It is read by loadProjects, the display-option fallbacks and
     * the server-lock checks, all of which treat null as no cache.
     */
    private DataCache datacache = null;
    private JButton btnAddFav;
    private JButton btnCancel;
    private JButton btnEndSnooze;
    private JButton btnRefreshCache;
    private JButton btnRemoveFav;
    private JButton btnSave;
    /**
     * No buttons are added to either group in this class, which is why each radio handler clears
     * the other two radios itself.
     */
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JCheckBox chkModifyServerSettings;
    private JComboBox cmbPhaseDisplay;
    private JComboBox cmbProjectDisplay;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel lblMasterProject;
    private JLabel lblServer;
    private JLabel lblServerPort;
    private JList listFavourites;
    private JList listMasterProjects;
    private JRadioButton rdoUseGivenName;
    private JRadioButton rdoUseHostName;
    private JRadioButton rdoUseLocalCompName;
    private JTextField txtGivenName;
    /**
     * The port field's text is parsed with Integer.parseInt at save time, so non-numeric text
     * makes Save refuse with a message.
     */
    private TextField txtServer;
    private TextField txtServerPort;


    /**
     * Acts only when there is a parent popup. It ends the snooze there, hides the button, then
     * runs the Cancel path, so pending edits still get the save prompt before the window goes. Any
     * exception only prints a line to stderr.
     */
    private void handleEndSnoozeRequest() {

        try {
            if (popupparent != null) {
                //end the snooze mode in parent
                popupparent.endSnoozeExplicit();
                //UPDATE UI of prefernece
                //end snooze button
                btnEndSnooze.setVisible(false);
                //close current prefernece window
                btnCancelActionPerformed(null);
            }
        } catch (Exception eError) {


            System.err.println("exception in handleEndSnoozeRequest popup settings");
            //do nothing

        }
    }

    /**
     * Shows End Snooze only while the parent reports snooze; with no parent the button is hidden.
     */
    private void processSnoozeUI() {

        try {
            boolean bIsSnoozed = false;

            //get snooze status from parent popup
            if (popupparent != null) {
                bIsSnoozed = popupparent.isSnoozed();
            }

            //end snooze button
            btnEndSnooze.setVisible(bIsSnoozed);
        } catch (Exception eError) {
            // A failure from the parent leaves the button's visibility as it was.
            System.err.println("exception in processSnooze end");
            //do nothing
        }
    }

    /**
     * Loads every control from the cache and popup settings. It runs from both constructors and
     * again after each cache refresh. Each run resets the server fields, display combos and name
     * radios to their stored values. When the cache has a project list, it also rebuilds both
     * project models from the stored favourites, dropping unsaved edits to any of these.
     */
    private void Init() {


        // The cache is fetched before loadProjects and loadServerDetails, which both read it. A
        // null cache leaves the project lists empty and skips the server lock and the config
        // fallbacks for display options.
        datacache = InstanceManager.getInstance().getDatacache("", "", 0);
        
        // Without a passed parent, the popup is taken from the UI manager when one exists, so
        // snooze handling and change notification still reach it.
        if (popupparent == null && InstanceManager.getInstance().getUIManager() != null){
           popupparent =  InstanceManager.getInstance().getUIManager().getPopupDialog();
        }


        loadProjects();
        // Order matters here. loadServerDetails may tick chkModifyServerSettings and enables
        // txtGivenName along with it. loadMacMachineNameDetails then reads that checkbox and sets
        // the given-name field's final state.
        loadServerDetails();
        loadMacMachineNameDetails();

        processSnoozeUI();

        // The placeholder items from initComponents are replaced with four fixed labels; their
        // positions are the indexes the stored options map to below and in saveUserFavourites.
        cmbProjectDisplay.removeAllItems();

        cmbProjectDisplay.addItem("Name");
        cmbProjectDisplay.addItem("Number");
        cmbProjectDisplay.addItem("Name(Number)");
        cmbProjectDisplay.addItem("Number(Name)");

        cmbPhaseDisplay.removeAllItems();
        cmbPhaseDisplay.addItem("Name");
        cmbPhaseDisplay.addItem("Number");
        cmbPhaseDisplay.addItem("Name(Number)");
        cmbPhaseDisplay.addItem("Number(Name)");
        // The project option is stored one higher than the combo index: a stored 3 selects index
        // 2, Name(Number), and saving index 2 writes 3 back.
        int displaypref = getProjectDisplay();

        //load the current settings
        cmbProjectDisplay.setSelectedIndex(displaypref - 1);
        // Phase options map to the combo index with no offset: a stored 2 selects index 2,
        // Name(Number), and saving that index writes 2.
        displaypref = getPhaseDisplay();

        //load the current settings
        cmbPhaseDisplay.setSelectedIndex(displaypref);

    }
    
    
    /**
     * Clears all three radios, then selects exactly one from the stored name type, and always
     * loads the stored given name into its field. The field stays disabled unless the given-name
     * option is chosen and the modify box is ticked. A stored 0 selects the host name, as 2 does.
     */
    private void loadMacMachineNameDetails(){
    
         PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
         int nOption = oSettings.getMacNameType();
         
         rdoUseHostName.setSelected(false);
         rdoUseGivenName.setSelected(false);
         rdoUseLocalCompName.setSelected(false);
         txtGivenName.setText(oSettings.getComputerGivenName());
         txtGivenName.setEnabled(false);
         
         // 2 = host name, 8 = given name, anything else = local computer name
         switch (nOption){
         
          case 0 :
          case 2 :
              rdoUseHostName.setSelected(true);
             break;
             
         case 8 :
             rdoUseGivenName.setSelected(true); 
             txtGivenName.setEnabled(chkModifyServerSettings.isSelected());
             break;
            default :
                rdoUseLocalCompName.setSelected(true);
                    
             
         }
        
    }

    /**
     * Fills address and port from the popup settings and derives every server control's enabled
     * state from the modify box, which keeps its current state here. For example, a stored
     * address, an unticked box and no cache leave the address, port, radios and given-name field
     * all disabled.
     */
    private void loadServerDetails() {

        if (datacache != null){
            txtServer.setEnabled(!datacache.popupconfig.lock_serversettings); 
            txtServerPort.setEnabled(!datacache.popupconfig.lock_serversettings);
        }
             
        

        PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
        txtServer.setText(oSettings.getServerAddress());
        txtServerPort.setText(Integer.toString(oSettings.getServerPort()));
        boolean bchk = chkModifyServerSettings.isSelected();

        // With no stored server address the modify box is forced on so the fields can be filled
        // in. A cache config that locks the server settings keeps the address and port disabled.
        if ("".equals(oSettings.getServerAddress())){
            chkModifyServerSettings.setSelected(true) ;
            bchk = true;
        }
        // The final enabled state of address and port is set from both the box and the lock; the
        // radios and given-name field follow the box alone.
        boolean bLocked = datacache != null && datacache.popupconfig.lock_serversettings;
        
        txtServer.setEnabled( bchk && !bLocked); 
        txtServerPort.setEnabled(bchk && !bLocked);

        rdoUseHostName.setEnabled(bchk);
        rdoUseGivenName.setEnabled(bchk);
        rdoUseLocalCompName.setEnabled(bchk);
        txtGivenName.setEnabled(bchk);

    }

    /**
     * Resolves the current user's project display option in three steps. It starts with the stored
     * per-user value, then uses the cache config's default if that value is 0, then falls back to
     * NUMBERNAME when the result is not one of the four AProject options. With no cache, a stored
     * 0 stays 0 and so ends up as NUMBERNAME.
     */
    private int getProjectDisplay() {

        int projectdisplay;
        String user = InstanceManager.getInstance().getCurrentUser();
        PopupSettings osettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
        projectdisplay = osettings.getShowProjectsOption(user);

        if (projectdisplay == 0) {
            if (datacache != null)
                projectdisplay = datacache.popupconfig.display_project_pref;

        }

        if ((projectdisplay != AProject.PROJECT_DISPLAY_OPTION_BY_NAME &&
                projectdisplay !=  AProject.PROJECT_DISPLAY_OPTION_BY_NUMBER &&
                projectdisplay !=  AProject.PROJECT_DISPLAY_OPTION_NAMENUMBER && 
                projectdisplay != AProject.PROJECT_DISPLAY_OPTION_NUMBERNAME)) {

            projectdisplay =  AProject.PROJECT_DISPLAY_OPTION_NUMBERNAME;
        }

        return projectdisplay;
    }

    /**
     * Same resolution for phases, except that -1 marks an unset user value and the final fallback
     * is NAME_DESC.
     */
    private int getPhaseDisplay() {

        int phasedisplay;
        String user = InstanceManager.getInstance().getCurrentUser();

        PopupSettings osettings = InstanceManager.getInstance().getUIManager().getPopupSettings();

        phasedisplay = osettings.getShowPhaseOption(user);

        if (phasedisplay == -1) {
            if (datacache != null)
                phasedisplay = datacache.popupconfig.display_phase_pref;

        }

        if ((phasedisplay != APhase.PHASE_DISPLAY_OPTION_NAME &&
                phasedisplay != APhase.PHASE_DISPLAY_OPTION_DESC &&
                phasedisplay != APhase.PHASE_DISPLAY_OPTION_NAME_DESC &&
                phasedisplay != APhase.PHASE_DISPLAY_OPTION_DESC_NAME)) {
            phasedisplay =  APhase.PHASE_DISPLAY_OPTION_NAME_DESC;
        }

        return phasedisplay;
    }
    

    /**
     * Rebuilds both models from the cache. Favourites are the cached projects whose number exactly
     * matches a string in the user's stored favourites, kept in cache order: cached projects 100,
     * 200, 300 with stored favourites "300", "100" give a favourites list of 100 then 300. Stored
     * numbers absent from the cache are not shown, so Save, which writes the shown list, leaves
     * them out. With no cache or project list the models are not cleared.
     */
    private void loadProjects() {

        try {
            InstanceManager.getInstance().getUIManager().getPopupSettings().getUseServerIP();
            String user = InstanceManager.getInstance().getCurrentUser();

            //Get the display preference (NAME FIRST OR NUMBER FIRST);
            int displaypref = getProjectDisplay();


            //get the favourites
            AbacusFavouritesManager oFavmanager = InstanceManager.getInstance().getFavManager();
            AbacusFavourites ofavorites = oFavmanager.getUserFavourites(user);

            if (datacache != null && datacache.projectList != null) {
                AProject project;

                listMasterProjects.removeAll();
                modelmaster.removeAllElements();
                modelFav.removeAllElements();

                // Any exception inside the loop is printed by the catch below and leaves the
                // projects added so far in the models.
                for (int i = 0; i < datacache.projectList.size(); i++) {

                    project = (AProject) datacache.projectList.get(i);
                    project.displaypref = displaypref;

                    modelmaster.addElement(project);

                    boolean bIsProjectInFav = false;
                    //check for favourites
                    if (ofavorites != null) {

                        // Each project scans the whole favourites list until its first match, so
                        // the work grows with projects times favourites.
                        for (int j = 0; j < ofavorites.projects.size(); j++) {
                            String strNumber = (String) ofavorites.projects.get(j);
                            if (strNumber.compareTo(project.number) == 0) {
                                //project belongs to favorites
                                bIsProjectInFav = true;
                                break;
                            }
                        }
                    }

                    if (bIsProjectInFav) {
                        modelFav.addElement(project);
                    }
                }
            }

            listMasterProjects.repaint();
            listFavourites.repaint();

        } catch (Exception eError) {
            eError.printStackTrace();
        }
    }

    /**
     * Appends a project unless one with the same number is already a favourite. In that case a
     * message names the number and nothing changes, and the dirty flag is not set here.
     */
    private void addProjectToFavourites(AProject newproject) {
        AProject project;

        //check id newproject is present in fav list
        for (int i = 0; i < modelFav.getSize(); i++) {

            project = (AProject) modelFav.getElementAt(i);

            if (project.number.compareTo(newproject.number) == 0) {
                JOptionPane.showMessageDialog(this, "Project " + project.number + " already exists");
                return;
            }
        }

        // Appended at the end, so favourites added in this session follow the loaded ones in the
        // order they were added.
        int nPos = modelFav.getSize();
        modelFav.add(nPos, newproject);

        bisDataChanged = true;
    }

    /**
     * Removes each selected favourite by equality, first occurrence only. With nothing selected
     * the loop does not run and the dirty flag keeps its value.
     */
    private void deleteFavorites() {
        // get the selected
        Object[] projects = listFavourites.getSelectedValues();
        AProject project;

        for (int i = 0; i < projects.length; i++) {
            project = (AProject) projects[i];
            modelFav.removeElement(project);
            bisDataChanged = true;

        }

    }
    
    /**
     * Compares the fields with the stored settings, the address case-insensitively and the port as
     * a number, so "Alpha" against a stored "alpha" with port text "8080" against 8080 counts as
     * unchanged. Non-numeric port text would throw NumberFormatException. saveUserFavourites
     * parses the same text first and returns on failure, so its call never gets here with bad
     * text.
     */
    private boolean isServerDataChanged(){
    
        boolean bChanged= true;
       String strServerOld= InstanceManager.getInstance().getUIManager().getPopupSettings().getServerAddress();
       int port = InstanceManager.getInstance().getUIManager().getPopupSettings().getServerPort();
       
       if (strServerOld.compareToIgnoreCase(txtServer.getText())==0 && 
            Integer.parseInt(txtServerPort.getText())==port){
             bChanged=false;
       }
       
       return bChanged;
        
    }
    
    /**
     * Writes the address and port only when the address field is not empty; an empty address
     * leaves both stored values alone. The port text must already be numeric, as
     * saveUserFavourites checks before calling.
     */
    private void saveServerDetails (){
        
        //set the new server details from window
        if (!"".equals(txtServer.getText())) {
            InstanceManager.getInstance().getUIManager().getPopupSettings().setServerAddress(txtServer.getText());
            int nPort = Integer.parseInt(txtServerPort.getText());
            InstanceManager.getInstance().getUIManager().getPopupSettings().setServerPort(nPort);
        }
        
    }
    
    
   
   /**
    * Sends a GET for /changenotify?type=restart to localhost on a worker thread, using the
    * configured local port. Exceptions in the worker are swallowed, so a listener that is not
    * running only shows as the wait below ending early.
    */
   private void notifyServerChange(){
   
       try{
           System.err.println("notify server details changed");
           
           
           
           Thread t = new Thread(){
               public void run(){
                 
                   try{
                       int nClientPort= InstanceManager.getInstance().getUIManager().getPopupSettings().getLocalPort();
                    
               // A configured 0 or a negative port falls back to 9091, so the request then goes to
               // localhost:9091.
               if (nClientPort<=0){
                   nClientPort=9091;
               }
               
             HttpPost httppost = new HttpPost("localhost",nClientPort);
              
              httppost.get("/changenotify?type=restart", "test");
              
                   }catch(Exception ex){
                   
                   }
              }
              };
              
              t.start();
              
               System.err.println("notify server details changed started");
             
              // The calling thread waits for the restart request, at most 8 seconds, and then
              // interrupts the worker if it has not finished. When called from Save this holds the
              // Swing event thread, and the caller's wait cursor stays up, only that long.
              t.join(8000);
               System.err.println("notify server details changed wakeup");
               // Interrupting a worker that has already finished has no effect.
               t.interrupt();
                    
           
       }catch(Exception eError){
            System.err.println("notify server details changed error");
           eError.printStackTrace();
       
       }
        
        System.err.println("notify server details changed complete");
   
   }
   
   /**
    * Does nothing unless a name control was touched. Otherwise it maps the radios back to the
    * codes 2, 8 or 5, and writes the given name only for code 8, so choosing another option keeps
    * the previously stored given name.
    */
   private void saveMacNameChanges(){
   
       if (bisMacMachineNameChanged==true){
            PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
            String givenName = "";
            // 2 = host name, 8 = given name, 5 = local computer name
            int nOption = 5;
            
            // If the host-name radio is selected it wins, then the given-name radio; with none
            // selected the code stays 5.
            if ( this.rdoUseHostName.isSelected() ){
                nOption = 2;
            }
            else if ( this.rdoUseGivenName.isSelected() ){
                nOption = 8;
                givenName = txtGivenName.getText();
                oSettings.setComputerGivenName(givenName);
            }else {
                  nOption = 5;
            }
            
            oSettings.setMacNameType(nOption);

            
       }
   
   }
   
   private void refreshCache(){
   
        // The button stays disabled while the download and reload run. Init runs even when the
        // download fails, reloading the lists from the current cache. A failed download or reload
        // is shown to the user and the button is re-enabled.
        btnRefreshCache.setEnabled(false);
           
        try{
       
        DataCacheManager oMgr = InstanceManager.getInstance().getDataCacheManager();
            
            // loadCache runs before Init, so Init's getDatacache call comes after the newly
            // downloaded cache is loaded.
            if (oMgr.downloadDataCache("",0)){
                oMgr.loadCache();
            } else {
                JOptionPane.showMessageDialog(this, "The cache could not be downloaded from the server");
            }
            Init();
       
        }catch(Exception e){
            JOptionPane.showMessageDialog(this, "The cache could not be refreshed");
        }
        
        btnRefreshCache.setEnabled(true);
   }

    /**
     * Save handler. An empty address or a port that does not parse gets a message and nothing else
     * changes, leaving the window open and its flags set. Otherwise it writes the name choice,
     * turns on the use-server-IP setting and stores both display options for the current user
     * before checking the server.
     */
    private void saveUserFavourites() {

        // Starts as the host name and is emptied when the server changes; only a non-empty value
        // lets the favourites upload run. After a server change the shown favourites are therefore
        // not uploaded, and the new server's favourites are downloaded instead.
        String prevServer = InstanceManager.getInstance().getHostName();
        int port;
        String strUser = "";
        String server = txtServer.getText();

        if ("".equals(server)) {
           JOptionPane.showMessageDialog(this, "Invalid server name");
            return;
        }

        port = 0;
        try {
            port = Integer.parseInt(txtServerPort.getText());
        } catch (Exception eError) {
            JOptionPane.showMessageDialog(this, "invalid port");
            return;
        }
    
        // Runs after both validations, so a refused save writes nothing, not even the name choice.
        saveMacNameChanges();
        
        PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();

        oSettings.setUseServerIP(true);
        strUser = InstanceManager.getInstance().getCurrentUser();
        String hostname = InstanceManager.getInstance().getHostName();
        String hostip = InstanceManager.getInstance().getHostIPAddress();


        // Stored with the same offsets Init reads back: project index plus one, phase index as is.
        int projectdisplay = this.cmbProjectDisplay.getSelectedIndex();
        int phasedisplay = this.cmbPhaseDisplay.getSelectedIndex();


        oSettings.setShowProjectsOption(strUser, projectdisplay + 1);

        oSettings.setShowPhasesOption(strUser, phasedisplay);
        
        //check if the server has been modified
        
        if (txtServer.isEnabled() && isServerDataChanged()){
             try{
                 
                    // The wait cursor covers saving the server, the cache refresh, the favourites
                    // download and the restart request; the finally restores it even if one of
                    // them throws out of this method.
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                 
                    saveServerDetails();
                
                    //refresh the cache fom the server
                    refreshCache();
                    //reset the server variable
                    prevServer="";
                           
                    //downlaod favorites from new server
                    InstanceManager.getInstance().downloadUserFavorites();
                    
                    //notify the client about url changes
                    notifyServerChange();
                
             }finally{
             
                    this.setCursor(Cursor.getDefaultCursor());
                 
             }
            
        }
                
        // Builds a fresh favourites record from the shown list, tagged with the user and the
        // department the manager reports. It is saved through the manager, then sent to the server
        // at the entered address and port along with this machine's host name and IP.
        if (!"".equals(prevServer)) {
            AProject project;
            AbacusFavourites oFav = new AbacusFavourites();
            AbacusFavouritesManager oFavmanager;

            oFavmanager = InstanceManager.getInstance().getFavManager();

            oFav.userName = strUser;
            oFav.Department = oFavmanager.getDepartmentForUser(strUser);
            oFav.projects.removeAllElements();

            // The list's model is modelFav, so the numbers are sent in the order shown.
            for (int i = 0; i < listFavourites.getModel().getSize(); i++) {
                project = (AProject) listFavourites.getModel().getElementAt(i);
                //create a favourites collection
                oFav.projects.add(project.number);
            }

            //Serialize the changes to disk
            oFavmanager.updateUserFavorites(oFav);

            //Update the same to server

            oFavmanager.updateFavouritesToServer(oFav, server, port, hostname, hostip);

        }
        
       

        notifyParentAboutChange();

        //close the dialog
        bisDataChanged = false;
        // The flag is cleared before dispose because dispose fires windowClosed, which reruns the
        // Cancel logic; with the flag still set the user would be asked to save again.
        this.dispose();



    }

    /**
     * Adds every selected master project in selection order, and addProjectToFavourites reports
     * each duplicate with its own message. Any exception is printed and the remaining selections
     * are skipped.
     */
    private void processAddFavourites() {
        try {
            // get the selected
            Object[] projects = listMasterProjects.getSelectedValues();
            AProject project;


            if (projects != null) {
                for (int i = 0; i < projects.length; i++) {
                    project = (AProject) projects[i];
                    addProjectToFavourites(project);
                    bisDataChanged = true;
                }
            }


        } catch (Exception eError) {
            eError.printStackTrace();
        }

    }

    /**
     * Builds the fixed-size layout. It holds an image label, the master and favourites lists with
     * the >> and << buttons between them, the two display combos, the server and computer-name
     * panel, and a row of End Snooze, Refresh Cache, Save and Cancel buttons. Placeholder texts
     * and combo items set here are replaced by Init. Each listener either forwards to a handler
     * method below or does nothing.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        jPanel1 = new JPanel();
        jPanel7 = new JPanel();
        jLabel2 = new JLabel();
        jPanel4 = new JPanel();
        lblMasterProject = new JLabel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        listMasterProjects = new JList();
        jScrollPane2 = new JScrollPane();
        listFavourites = new JList();
        btnAddFav = new JButton();
        btnRemoveFav = new JButton();
        jPanel8 = new JPanel();
        jLabel3 = new JLabel();
        cmbProjectDisplay = new JComboBox();
        jLabel4 = new JLabel();
        cmbPhaseDisplay = new JComboBox();
        jPanel6 = new JPanel();
        lblServer = new JLabel();
        lblServerPort = new JLabel();
        txtServer = new TextField();
        txtServerPort = new TextField();
        rdoUseLocalCompName = new JRadioButton();
        rdoUseHostName = new JRadioButton();
        rdoUseGivenName = new JRadioButton();
        txtGivenName = new JTextField();
        jLabel5 = new JLabel();
        chkModifyServerSettings = new JCheckBox();
        jPanel3 = new JPanel();
        btnSave = new JButton();
        btnCancel = new JButton();
        btnRefreshCache = new JButton();
        btnEndSnooze = new JButton();

        // Closing disposes the frame; formWindowClosed then brings up the unsaved-changes prompt in
        // btnCancelActionPerformed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setMaximumSize(new Dimension(600, 400));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new GridBagLayout());

        jPanel7.setMaximumSize(new Dimension(600, 500));
        jPanel7.setMinimumSize(new Dimension(600, 500));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setPreferredSize(new Dimension(600, 500));
        jPanel7.setLayout(new GridBagLayout());

        // The image must be on the classpath at this path; getResource returns null otherwise and
        // building the icon fails.
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/cynenex/resources/bitmap_l.PNG"))); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel7.add(jLabel2, new GridBagConstraints());

        jPanel4.setMinimumSize(new Dimension(571, 180));
        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setPreferredSize(new Dimension(571, 180));
        jPanel4.setLayout(new GridBagLayout());

        lblMasterProject.setText("Master Project List");
        lblMasterProject.setName("lblMasterProject"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel4.add(lblMasterProject, gridBagConstraints);

        jLabel1.setText("Favorite Project List");
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel4.add(jLabel1, gridBagConstraints);

        jScrollPane1.setMinimumSize(new Dimension(260, 132));
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        listMasterProjects.setName("listMasterProjects"); // NOI18N
        jScrollPane1.setViewportView(listMasterProjects);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The lists span rows 1 to 4, so the add and remove buttons in column 1, rows 2 and 3, sit
        // between them.
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanel4.add(jScrollPane1, gridBagConstraints);

        jScrollPane2.setMinimumSize(new Dimension(260, 132));
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        listFavourites.setName("listFavourites"); // NOI18N
        jScrollPane2.setViewportView(listFavourites);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanel4.add(jScrollPane2, gridBagConstraints);

        btnAddFav.setText(">>");
        btnAddFav.setName("btnAddFav"); // NOI18N
        btnAddFav.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAddFavActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        jPanel4.add(btnAddFav, gridBagConstraints);

        btnRemoveFav.setText("<<");
        btnRemoveFav.setName("btnRemoveFav"); // NOI18N
        btnRemoveFav.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRemoveFavActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        jPanel4.add(btnRemoveFav, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        jPanel7.add(jPanel4, gridBagConstraints);

        jPanel8.setBorder(BorderFactory.createTitledBorder(""));
        jPanel8.setMinimumSize(new Dimension(571, 55));
        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setPreferredSize(new Dimension(571, 55));
        jPanel8.setLayout(new GridBagLayout());

        jLabel3.setText("Project Display Option");
        jLabel3.setName("jLabel3"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel8.add(jLabel3, gridBagConstraints);

        cmbProjectDisplay.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cmbProjectDisplay.setMinimumSize(new Dimension(150, 25));
        cmbProjectDisplay.setName("cmbProjectDisplay"); // NOI18N
        cmbProjectDisplay.setPreferredSize(new Dimension(150, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel8.add(cmbProjectDisplay, gridBagConstraints);

        jLabel4.setText("Phase Display Option");
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel8.add(jLabel4, gridBagConstraints);

        cmbPhaseDisplay.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cmbPhaseDisplay.setMinimumSize(new Dimension(150, 25));
        cmbPhaseDisplay.setName("cmbPhaseDisplay"); // NOI18N
        cmbPhaseDisplay.setPreferredSize(new Dimension(150, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel8.add(cmbPhaseDisplay, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        jPanel7.add(jPanel8, gridBagConstraints);

        jPanel6.setBorder(BorderFactory.createEtchedBorder());
        jPanel6.setMaximumSize(new Dimension(571, 140));
        jPanel6.setMinimumSize(new Dimension(571, 140));
        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setPreferredSize(new Dimension(571, 140));
        jPanel6.setLayout(new GridBagLayout());

        lblServer.setText("Server Address");
        lblServer.setName("lblServer"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(lblServer, gridBagConstraints);

        lblServerPort.setText("Server Port");
        lblServerPort.setName("lblServerPort"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(lblServerPort, gridBagConstraints);

        txtServer.setName("txtServer"); // NOI18N
        txtServer.setText("txtServer.text");
        txtServer.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                txtServerKeyTyped(evt);
            }
        });
        txtServer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtServerActionPerformed(evt);
            }
        });
        txtServer.addInputMethodListener(new InputMethodListener() {
            public void caretPositionChanged(InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(InputMethodEvent evt) {
                txtServerInputMethodTextChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(txtServer, gridBagConstraints);

        txtServerPort.setName("txtServerPort"); // NOI18N
        txtServerPort.setText("txtServerPort.text");
        txtServerPort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtServerPortActionPerformed(evt);
            }
        });
        txtServerPort.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                txtServerPortKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(txtServerPort, gridBagConstraints);

        rdoUseLocalCompName.setText("Use Local Computer Name");
        rdoUseLocalCompName.setName("rdoUseLocalCompName"); // NOI18N
        rdoUseLocalCompName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdoUseLocalCompNameActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(rdoUseLocalCompName, gridBagConstraints);

        rdoUseHostName.setText("Use HostName");
        rdoUseHostName.setName("rdoUseHostName"); // NOI18N
        rdoUseHostName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdoUseHostNameActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(rdoUseHostName, gridBagConstraints);

        rdoUseGivenName.setText("Use Given Name");
        rdoUseGivenName.setName("rdoUseGivenName"); // NOI18N
        rdoUseGivenName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdoUseGivenNameActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(rdoUseGivenName, gridBagConstraints);

        txtGivenName.setMaximumSize(new Dimension(150, 20));
        txtGivenName.setMinimumSize(new Dimension(150, 20));
        txtGivenName.setName("txtGivenName"); // NOI18N
        txtGivenName.setPreferredSize(new Dimension(150, 20));
        txtGivenName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                txtGivenNameKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        jPanel6.add(txtGivenName, gridBagConstraints);

        jLabel5.setText("Computer Name to use for registration");
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        jPanel6.add(jLabel5, gridBagConstraints);

        chkModifyServerSettings.setText("Modify Server Settings");
        chkModifyServerSettings.setName("chkModifyServerSettings"); // NOI18N
        chkModifyServerSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkModifyServerSettingsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel6.add(chkModifyServerSettings, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        jPanel7.add(jPanel6, gridBagConstraints);

        jPanel3.setMaximumSize(new Dimension(571, 40));
        jPanel3.setMinimumSize(new Dimension(571, 40));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setPreferredSize(new Dimension(571, 40));
        jPanel3.setLayout(new GridBagLayout());

        btnSave.setText("Save");
        btnSave.setMaximumSize(new Dimension(105, 23));
        btnSave.setMinimumSize(new Dimension(105, 23));
        btnSave.setName("btnSave"); // NOI18N
        btnSave.setPreferredSize(new Dimension(105, 23));
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        jPanel3.add(btnSave, gridBagConstraints);

        btnCancel.setText("Cancel");
        btnCancel.setMaximumSize(new Dimension(105, 23));
        btnCancel.setMinimumSize(new Dimension(105, 23));
        btnCancel.setName("btnCancel"); // NOI18N
        btnCancel.setPreferredSize(new Dimension(105, 23));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        jPanel3.add(btnCancel, gridBagConstraints);

        btnRefreshCache.setText("Refresh Cache");
        btnRefreshCache.setName("btnRefreshCache"); // NOI18N
        btnRefreshCache.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRefreshCacheActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        jPanel3.add(btnRefreshCache, gridBagConstraints);

        btnEndSnooze.setText("End Snooze");
        btnEndSnooze.setName("btnEndSnooze"); // NOI18N
        btnEndSnooze.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEndSnoozeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        jPanel3.add(btnEndSnooze, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        jPanel7.add(jPanel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel1.add(jPanel7, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    /**
     * Runs after the frame is already disposed, whether by the title bar or by a dispose call in
     * this class, so the Cancel logic also runs after Save and No. With the flag clear no prompt
     * is shown.
     */
    private void formWindowClosed(WindowEvent evt) {
        btnCancelActionPerformed(null);
    }

    private void btnAddFavActionPerformed(ActionEvent evt) {
        processAddFavourites();
    }

    private void btnRemoveFavActionPerformed(ActionEvent evt) {
        deleteFavorites();
    }

    private void txtServerActionPerformed(ActionEvent evt) {
    }

    private void txtServerInputMethodTextChanged(InputMethodEvent evt) {
    }

    /**
     * Any typed key marks the data dirty, even one that leaves the text unchanged.
     */
    final void txtServerKeyTyped(KeyEvent evt) {
        bisDataChanged = true;
    }

    private void txtServerPortActionPerformed(ActionEvent evt) {
    }

    final void txtServerPortKeyTyped(KeyEvent evt) {
        bisDataChanged = true;
    }

    private void btnSaveActionPerformed(ActionEvent evt) {
        this.saveUserFavourites();
    }

    /**
     * Shared by the Cancel button, the close path and End Snooze. With clean data it disposes at
     * once; with dirty data it asks Yes, No or Cancel. Choosing Cancel or dismissing the prompt
     * returns with the flag still set.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        if (bisDataChanged) {
            int nOption = JOptionPane.showConfirmDialog(this, "Do you want to save changes");

            switch (nOption) {
                case JOptionPane.YES_OPTION:
                    // On success saveUserFavourites clears the flag and disposes the window. When it
                    // refuses the server or port the flag stays set and the window stays, or comes
                    // back after a title-bar close, with its edits.
                    this.saveUserFavourites();
                    if (bisDataChanged) {
                        this.setVisible(true);
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    // Cleared before dispose so the windowClosed callback does not prompt again.
                    bisDataChanged = false;
                    this.dispose();
                    break;
                default:
                    //do nothing
                    return;
            }
        } else {

            // Clean data closes without a prompt, and any name-radio change not yet saved is
            // dropped.
            this.dispose();
        }
    }

    private void btnRefreshCacheActionPerformed(ActionEvent evt) {
        // Available at any time; besides the download it reruns Init, which resets unsaved edits
        // to the lists and controls.
        refreshCache();
    }

    private void btnEndSnoozeActionPerformed(ActionEvent evt) {
        handleEndSnoozeRequest();
    }

    /**
     * Each radio handler deselects the other two radios, sets the given-name field's enabled state
     * and marks the name choice for saving.
     */
    private void rdoUseLocalCompNameActionPerformed(ActionEvent evt) {
        rdoUseGivenName.setSelected(false);
         rdoUseHostName.setSelected(false);
         rdoUseLocalCompName.setSelected(true);
         txtGivenName.setEnabled(false);
         bisMacMachineNameChanged = true;
    }

    private void rdoUseHostNameActionPerformed(ActionEvent evt) {
        rdoUseGivenName.setSelected(false);
         rdoUseLocalCompName.setSelected(false);
         rdoUseHostName.setSelected(true);
         txtGivenName.setEnabled(false);
         bisMacMachineNameChanged = true;
    }

    /**
     * This is the only radio that enables the given-name field. The radios are enabled only while
     * the modify box is ticked, so the field opens only then.
     */
    private void rdoUseGivenNameActionPerformed(ActionEvent evt) {
        rdoUseLocalCompName.setSelected(false);
         rdoUseHostName.setSelected(false);
         rdoUseGivenName.setSelected(true);
         txtGivenName.setEnabled(true);
         bisMacMachineNameChanged = true;
    }

    /**
     * Marks the name choice changed, but the typed name is stored only if the given-name radio is
     * selected at save time.
     */
    final void txtGivenNameKeyTyped(KeyEvent evt) {
        bisMacMachineNameChanged = true;
    }

    /**
     * This enables the given-name field along with the box even when the given-name option is not
     * selected. The address and port stay disabled while the cache config locks them.
     */
    private void chkModifyServerSettingsActionPerformed(ActionEvent evt) {
        // Toggling the box sets neither dirty flag, so on its own it does not raise the save
        // prompt.
        boolean bchk = chkModifyServerSettings.isSelected();
        boolean bLocked = datacache != null && datacache.popupconfig.lock_serversettings;
        
        txtServer.setEnabled(bchk && !bLocked);
        txtServerPort.setEnabled(bchk && !bLocked);

        rdoUseHostName.setEnabled(bchk);
        rdoUseGivenName.setEnabled(bchk);
        rdoUseLocalCompName.setEnabled(bchk);
        txtGivenName.setEnabled(bchk);
         
         
    }

}
