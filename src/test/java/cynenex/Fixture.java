/*
 * Brings up one shared environment for every test class. It deletes leftover settings and cache
 * files in the working directory, writes a favourites seed and launches the stub billing server as
 * a separate Java process on a free port. It then waits until the server accepts connections,
 * points the popup settings at it and starts the popup through its main method. start is
 * synchronized and returns at once when popup is already set, so each test class can call it from
 * its @BeforeClass. The helpers build activity lists, read back the server's upload log, run work
 * on the Swing event thread, and find or answer components and dialogs by walking the component
 * tree.
 */
package cynenex;

import Abacus.InstanceManager;
import Abacus.Objects.AActivity;
import Abacus.Objects.ActivityList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the billing-server stand-in and then the program through its own start, once for all
 * tests, with the settings pointing both at this machine; and the small helpers the tests share.
 */
class Fixture {
	static String user = System.getProperty("user.name");
	/**
	 * The working directory where the tests delete and check the preferences, cache and favourites
	 * files.
	 */
	static File work = new File(System.getProperty("user.dir"));
	static File uploads = new File(work, "uploads.res");
	static int serverPort;
	static int localPort;
	/**
	 * Set last in start and used as the once-only guard, so a start that throws before this point
	 * leaves it null and a later call runs the whole setup again.
	 */
	static PopupDialog popup;

	static synchronized void start() throws Exception
	{
		if(popup != null) return;
		// Removes files left by an earlier run so the program starts from defaults; delete simply
		// returns false for a file that is absent.
		for(String strName : new String[] { "AbacusPreferences.xml", "qs.res", "datacache.res", "fav_" + user + ".res", "uploads.res" })
			new File(work, strName).delete();
		File seed = new File(work, "seed.res");
		Files.writeString(seed.toPath(), "user=" + user + "\ndepartment=Eng\nprojects=1\nproject.0=P200\n");
		serverPort = freePort();
		localPort = freePort();
		// When basedir is set it locates the repository that holds the stubs directory; otherwise
		// the repository is taken to be two levels above the working directory.
		String strRepo = System.getProperty("basedir", "../..");
		// Runs the stub as a single-file source program with this JVM's own java binary; the
		// arguments are port, cache file, upload log and seed, and all of its output goes to
		// server.log.
		Process oServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", strRepo + "/stubs/BillingServer.java",
				String.valueOf(serverPort), strRepo + "/stubs/datacache.res", uploads.getPath(), seed.getPath()).redirectErrorStream(true).redirectOutput(new File(work, "server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(oServer::destroy));
		// Retries a connection every 100 ms; once the attempt with i at 301 fails (about 30 s in
		// all), the last connection error is rethrown.
		for(int i=0; ; i++)
		{
			try(Socket oSocket = new Socket("localhost", serverPort)) { break; }
			catch(Exception eError) { if(i > 300) throw eError; Thread.sleep(100); }
		}
		settings().setServerAddress("localhost");
		settings().setServerPort(serverPort);
		settings().setLocalPort(localPort);
		PopupDialog.main(new String[0]);
		popup = InstanceManager.getInstance().getUIManager().getPopupDialog();
		// An empty task returns only after every event queued before it has run, so UI work the
		// start queued is finished.
		onEdt(() -> {});
	}

	static int freePort() throws Exception
	{
		// Port 0 lets the system choose a port; the socket closes on return, leaving that port
		// free for the caller.
		try(ServerSocket oSocket = new ServerSocket(0)) { return oSocket.getLocalPort(); }
	}

	static PopupSettings settings()
	{
		return InstanceManager.getInstance().getUIManager().getPopupSettings();
	}

	/**
	 * Runs oTask on the Swing event thread and waits for it, which also drains the events queued
	 * earlier; an exception from the task comes back wrapped in InvocationTargetException, and a
	 * call made from the event thread itself throws an Error.
	 */
	static void onEdt(Runnable oTask) throws Exception
	{
		SwingUtilities.invokeAndWait(oTask);
	}

	/**
	 * Builds one activity per name, all on strDevice with media A1, in the given order; with no
	 * names the list is empty.
	 */
	static ActivityList list(String strDevice, String... names)
	{
		ActivityList oList = new ActivityList();
		for(String strName : names)
		{
			AActivity oActivity = new AActivity();
			oActivity.Document.Name = strName;
			oActivity.Document.DeviceName = strDevice;
			oActivity.BillingInfo.Media = "A1";
			oList.activitylist.add(oActivity);
		}
		return oList;
	}

	/** The last list the stand-in appended to its upload log, or null. */
	static ActivityList lastUpload() throws Exception
	{
		if(!uploads.exists()) return null;
		String strText = Files.readString(uploads.toPath());
		// Only the text from the last #activities marker onwards is parsed, so earlier uploads in
		// the log are skipped; a log without the marker makes lastIndexOf return -1 and substring
		// throw.
		return ActivityList.fromText(strText.substring(strText.lastIndexOf("#activities")));
	}

	static AActivity activity(ActivityList oList, int i)
	{
		// An index out of range throws, and the cast is needed because the list's elements are not
		// typed as AActivity.
		return (AActivity) oList.activitylist.get(i);
	}

	/** Waits for a showing option pane, answers it with oValue and returns its message. */
	static String answerDialog(Object oValue) throws Exception
	{
		// Polls 100 times at 100 ms intervals, about 10 s, and takes the first showing JDialog; a
		// dialog with no JOptionPane inside gives null and so a NullPointerException.
		for(int i=0; i<100; i++)
		{
			for(Window oWindow : Window.getWindows())
			{
				if(oWindow instanceof JDialog && oWindow.isShowing())
				{
					JOptionPane oPane = (JOptionPane) find((Container) oWindow, oChild -> oChild instanceof JOptionPane);
					String strMessage = String.valueOf(oPane.getMessage());
					// For a dialog opened by a JOptionPane show method, setting the value closes
					// it and hands the value back to the caller, so the message is read
					// beforehand.
					SwingUtilities.invokeAndWait(() -> oPane.setValue(oValue));
					return strMessage;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog came up");
	}

	/** The first component below oParent that oTest accepts, or null. */
	static Component find(Container oParent, Predicate<Component> oTest)
	{
		// Depth-first and pre-order: each child is tested before its descendants and siblings in
		// component order, so the first match in that order wins.
		for(Component oChild : oParent.getComponents())
		{
			if(oTest.test(oChild)) return oChild;
			Component oFound = oChild instanceof Container ? find((Container) oChild, oTest) : null;
			if(oFound != null) return oFound;
		}
		return null;
	}

	/** A component of a window by the name its code gives it. */
	@SuppressWarnings("unchecked")
	static <T extends Component> T named(Container oParent, String strName)
	{
		// The cast is unchecked, so a component of the wrong type only fails with
		// ClassCastException where the result is assigned; no match gives null.
		return (T) find(oParent, oChild -> strName.equals(oChild.getName()));
	}
}
