/*
 * Modal color picker for a whiteboard frame. setInitialColor preloads the chooser. Set passes the
 * chosen color to the frame's changeColor and hides the dialog, while the abort button just hides
 * it. The dialog is hidden, not disposed, so the same instance can be shown again.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

import t094.client.gui.frame.WhiteboardFrame;
import t094.client.model.Client;

public class WhiteboardColorDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private WhiteboardFrame wbf;
	private JColorChooser tcc;

	public WhiteboardColorDialog(WhiteboardFrame wbf)
	{
		setTitle(Client.getBUNDLE().getString("whiteboardColorDialog.title.text"));
		// Being modal, setVisible(true) blocks the caller until one of the buttons hides the
		// dialog.
		setModal(true);
		setResizable(false);
		setVisible(false);
		setBounds(200, 200, 470, 327);
		getContentPane().setLayout(new BorderLayout(0, 0));
		this.wbf = wbf;

		JPanel mainPanel = new JPanel();
		// Absolute layout, so the chooser is placed by its own bounds inside the fixed-size
		// window.
		mainPanel.setLayout(null);
		tcc = new JColorChooser();
		tcc.setBounds(7, 5, 440, 345);
		mainPanel.add(tcc);
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout());

		JButton btnSet = new JButton(Client.getBUNDLE().getString("whiteboardColorDialog.btnSet.text"));
		btnSet.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The color is read from the chooser only when Set is pressed. Moving around in
				// the chooser alone changes nothing on the frame.
				WhiteboardColorDialog.this.wbf.changeColor(tcc.getColor());
				WhiteboardColorDialog.this.setVisible(false);
			}
		});
		bottomPanel.add(btnSet);

		JButton btnClose = new JButton(Client.getBUNDLE().getString("whiteboardColorDialog.btnAbort.text"));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				WhiteboardColorDialog.this.setVisible(false);
			}
		});
		bottomPanel.add(btnClose);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Call this before showing the dialog so the chooser opens on the frame's current color.
	 */
	public void setInitialColor(Color c)
	{
		tcc.setColor(c);
	}

}
