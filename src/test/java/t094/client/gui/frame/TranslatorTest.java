/*
 * Checks the Translator window against a TranslationServer reached through the proxy entered in
 * ProxyDialog, and the proxy properties that dialog sets. setProxy fills the dialog by field
 * position, and fill picks the language boxes by index. button finds buttons by bundle text, and
 * all collects components recursively. All three are shared with DataTransferTest and
 * WhiteboardFrameTest. @After clears every proxy system property so later tests in the same JVM
 * connect directly.
 */
package t094.client.gui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import t094.client.gui.dialog.ProxyDialog;
import t094.client.model.Client;
import t094.stubs.TranslationServer;

/**
 * The translator reaches the translation stand-in through the HTTP proxy set in the Proxy dialog.
 */
public class TranslatorTest {

	Translator translator;

	@After
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		for (String p : new String[] { "https.proxyHost", "https.proxyPort", "socksProxyHost", "socksProxyPort" })
			System.clearProperty(p);
		// Null when a test never opened a Translator.
		if (translator != null)
			translator.dispose();
	}

	@Test
	public void translatesThroughTheProxyStandIn() throws Exception {
		// Port 0 lets the system pick a free port, which setProxy then uses as the HTTP proxy
		// port.
		TranslationServer stub = new TranslationServer(0);
		try {
			setProxy(stub.getPort());
			assertEquals("[de] Hello", translate("Hello"));
		} finally {
			stub.stop();
		}
	}

	@Test
	public void unreachableServiceShowsTheNoConnectionDialog() throws Exception {
		int closed;
		// The socket is opened and closed at once, leaving a port that nobody listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		setProxy(closed);
		translator = new Translator();
		fill("Hello");
		// invokeLater, because the error dialog is modal and would block invokeAndWait.
		SwingUtilities.invokeLater(() -> button(translator, "Translator.btnTranslate.text").doClick());
		JDialog dialog = null;
		// Waits up to 100 times 50 ms for a showing JDialog that contains a JOptionPane. If none
		// appears, dialog stays null and the title check fails with a NullPointerException.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all(w, JOptionPane.class).isEmpty())
					dialog = (JDialog) w;
			}
		}
		assertEquals(Client.getBUNDLE().getString("ErrorDialogs.noConnectionToGoogleTitle.text"), dialog.getTitle());
		dialog.dispose();
		// After the failure the output area, index 0, stays empty.
		assertEquals("", all(translator, JTextArea.class).get(0).getText());
	}

	@Test
	public void httpsAndSocksRowsSetTheirOwnProxies() throws Exception {
		setProxy(3128, "secure.example", "443", "socks.example", "1080");
		assertEquals("localhost", System.getProperty("http.proxyHost"));
		assertEquals("3128", System.getProperty("http.proxyPort"));
		assertEquals("secure.example", System.getProperty("https.proxyHost"));
		assertEquals("443", System.getProperty("https.proxyPort"));
		assertEquals("socks.example", System.getProperty("socksProxyHost"));
		assertEquals("1080", System.getProperty("socksProxyPort"));
	}

	/**
	 * Proxy dialog: use a proxy, HTTP proxy localhost and the port, optionally the HTTPS and SOCKS
	 * rows (host, port, host, port), OK.
	 */
	static void setProxy(int port, String... rows) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ProxyDialog dialog = new ProxyDialog();
			button(dialog, "SettingDialog.radioButtonProxy.text").doClick();
			// Fields come in depth-first order: 0 to 2 are the HTTP, HTTPS and SOCKS hosts, and 3
			// to 5 are their ports.
			List<JTextField> fields = all(dialog, JTextField.class);
			fields.get(0).setText("localhost");
			fields.get(3).setText(String.valueOf(port));
			// The extra rows are filled only when exactly four values are given; any other count
			// leaves them untouched.
			if (rows.length == 4) {
				fields.get(1).setText(rows[0]);
				fields.get(4).setText(rows[1]);
				fields.get(2).setText(rows[2]);
				fields.get(5).setText(rows[3]);
			}
			button(dialog, "SettingDialog.okButton.text").doClick();
		});
	}

	/** English to German: the text of the output box after Translate. */
	String translate(String text) throws Exception {
		translator = new Translator();
		fill(text);
		SwingUtilities.invokeAndWait(() -> button(translator, "Translator.btnTranslate.text").doClick());
		List<JTextArea> areas = all(translator, JTextArea.class);
		// Index 1 is the input area and must still hold the original text, while index 0 holds the
		// translation.
		assertTrue(areas.get(1).getText().equals(text));
		return areas.get(0).getText();
	}

	void fill(String text) {
		List<JComboBox> boxes = all(translator, JComboBox.class);
		// Language entries are picked by fixed index, so reordering either box changes the
		// translation direction.
		boxes.get(0).setSelectedIndex(1);
		boxes.get(1).setSelectedIndex(4);
		all(translator, JTextArea.class).get(1).setText(text);
	}

	static AbstractButton button(Container c, String key) {
		// Matches the visible text against the bundle value, so the first button in depth-first
		// order whose label equals the translation is returned.
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (Client.getBUNDLE().getString(key).equals(b.getText()))
				return b;
		}
		// A missing button fails with the key in the message instead of a NullPointerException
		// later.
		throw new AssertionError("no button " + key);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Pre-order walk: a matching component is added before its own children are searched.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}
}
