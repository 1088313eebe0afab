package t094.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Menu bar button that shows the help page of its screen in a small window. The page is a class
 * path resource named by the screen's key in clientconfig.properties.
 */
public class HelpButton extends JButton implements ActionListener {

	private static final long serialVersionUID = 1L;

	private String uri;

	public HelpButton(String uri) {
		super("?");
		this.uri = uri;
		setFocusable(false);
		setBorderPainted(false);
		setContentAreaFilled(false);
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		URL url = (uri == null) ? null : getClass().getResource(uri);
		if (url == null) {
			System.err.println("help page not found: " + uri);
			return;
		}
		JEditorPane page = new JEditorPane();
		page.setEditable(false);
		try {
			page.setPage(url);
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		JFrame frame = new JFrame("THWC - Help");
		frame.getContentPane().add(new JScrollPane(page));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setBounds(150, 150, 400, 300);
		frame.setVisible(true);
	}
}
