/*
 * Builds the window for one whiteboard room: it asks the Client singleton for the Whiteboard
 * component of the given room id, puts it in the center, and surrounds it with a left toolbar and
 * a bottom bar. The left toolbar holds mutually exclusive drawing-tool toggles plus two ways to
 * open the color dialog. The bottom bar holds the stroke width box and the save and clear buttons.
 * Every control only forwards to the shared Whiteboard through setTool, setSize, setColor,
 * getImage or newImage. changeColor keeps the preview swatch and the board color in step, and the
 * getters expose the font dialog and both mouse listeners, which receive this frame when they are
 * built.
 */
package t094.client.gui.frame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import t094.client.gui.dialog.ErrorDialogs;
import t094.client.gui.dialog.WhiteboardColorDialog;
import t094.client.gui.dialog.WhiteboardFontDialog;
import t094.client.model.Client;
import t094.client.model.whiteboard.Whiteboard;
import t094.client.model.whiteboard.WhiteboardMouseListener;
import t094.client.model.whiteboard.WhiteboardMovingListener;
import t094.client.model.whiteboard.WhiteboardTools;

/**
 * GUI for whiteboard
 */
public class WhiteboardFrame extends JFrame {
	private static final long serialVersionUID = 1L;
    /**
     * Fixed size of the whole frame; it stays exact because resizing is disabled in the
     * constructor.
     */
    private static final Dimension SIZE_WINDOW = new Dimension(550, 578);
    /**
     * Only the width has an effect here, since BorderLayout.WEST stretches the panel to the
     * frame's height. The narrow width means FlowLayout can fit just one 28-pixel button per row,
     * so the tools stack vertically.
     */
    private static final Dimension SIZE_LEFTPANEL = new Dimension(32, 180);
    private static final Dimension SIZE_BUTTON = new Dimension(28, 28);
    private static final Dimension SIZE_BOX_SIZE = new Dimension(60, 22);
    
    /**
     * Icon paths are classpath resources resolved with getResource; a missing one yields null and
     * the control is simply left without an icon.
     */
    private static final String ICON_THWCICON60x60 = "/t094/client/images/whiteboard/communicator-blue60x60.png";
    private static final String ICON_FREEHAND = "/t094/client/images/whiteboard/btn_freehand.gif";
    private static final String ICON_OVAL = "/t094/client/images/whiteboard/btn_oval.gif";
    private static final String ICON_RECT = "/t094/client/images/whiteboard/btn_rect.gif";
    private static final String ICON_OVALLINE = "/t094/client/images/whiteboard/btn_oval_line.gif";
    private static final String ICON_RECTLINE = "/t094/client/images/whiteboard/btn_rect_line.gif";
    private static final String ICON_LINE = "/t094/client/images/whiteboard/btn_line.gif";
    private static final String ICON_FONT = "/t094/client/images/whiteboard/btn_font.gif";
    private static final String ICON_ERASER = "/t094/client/images/whiteboard/btn_eraser.gif";
    private static final String ICON_COLOR = "/t094/client/images/whiteboard/btn_color.gif";
    private static final String ICON_SAVE = "/t094/client/images/whiteboard/btn_save.gif";
    private static final String ICON_NEW = "/t094/client/images/whiteboard/btn_new.gif";
    
    /**
     * Only the name proposed in the save dialog; the user may type any other name, and no
     * extension is added or checked.
     */
    private static final String SAVING_FILENAME = "whiteboard.png";
    /**
     * Format name handed to ImageIO, fixed whatever name the user picks, so a file saved as
     * "board.jpg" still contains PNG data.
     */
    private static final String SAVING_FILETYPE = "png";
    
    private JPanel mainPane;
    private JPanel wbPanel;
    /**
     * Kept in fields, not just attached to the board, so other classes can reach them through the
     * getters below.
     */
    private WhiteboardMouseListener wbMouseListener;
    private WhiteboardMovingListener wbMovingListener;
    /**
     * The single board every button, combo box and listener in this frame acts on; it is set once
     * in the constructor.
     */
    private Whiteboard wb;
    private WhiteboardFontDialog wbfd;
    private JPanel previewColor;
    private WhiteboardColorDialog wbcd;
    private JComboBox comboBoxSize;
	/**
	 * Replaced by a new chooser on every save click, so the folder of a previous save is not
	 * remembered between clicks.
	 */
	private JFileChooser fc;
	/**
	 * Scratch value reused for every icon lookup; it has no meaning between lookups.
	 */
	private URL url;
    
    /**
     * Constructor: WhiteboardFrame
     */
    public WhiteboardFrame(int rid) {
    	setTitle("THWC - Whiteboard");
        // getResource on this class resolves the leading-slash path from the classpath root.
        url = this.getClass().getResource(ICON_THWCICON60x60);
        if (url != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
    	setBounds(100, 100, SIZE_WINDOW.width, SIZE_WINDOW.height);
        setResizable(false); // DISABLE WINDOW RESIZING
        mainPane = new JPanel(new BorderLayout(0, 0));
        mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(mainPane);
        
   	 	// ============== WHITEBOARD =============
        wbPanel = new JPanel(new BorderLayout(0, 0));
        wbPanel.setBorder(UIManager.getBorder("Tree.editorBorder"));
        // The room id is used only here; the Client builds and returns the board component this
        // frame then embeds.
        wb = Client.getReference().initiateWhiteboard(rid);
        // Crosshair cursor over the drawing area only; the toolbars keep the default cursor.
        wb.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        wbPanel.add(wb, BorderLayout.CENTER);
        mainPane.add(wbPanel, BorderLayout.CENTER);   
     
        // ============== FONTDIALOG =============
        // initiate the FONTDIALOG
        wbfd = new WhiteboardFontDialog(wb);
        
        // ============== COLORDIALOG =============
        // initiate the COLORDIALOG 
        wbcd = new WhiteboardColorDialog(this);
        // Black matches the swatch background set further down; the board's own starting color is
        // not set in this constructor.
        wbcd.setInitialColor(Color.BLACK);
        
        // ============== LEFTPANEL =============
        JPanel panelLeft = new JPanel();
        panelLeft.setBorder(new EmptyBorder(0, 0, 0, 5));
        mainPane.add(panelLeft, BorderLayout.WEST);
        // Vertical gap of 5 between stacked buttons and no horizontal gap, so each button sits
        // flush within the narrow panel.
        panelLeft.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
        panelLeft.setPreferredSize(SIZE_LEFTPANEL);
        	
            // ============== FREEHAND =============
            // button for freehand
            JToggleButton btnFreehand = new JToggleButton("");
            // Tooltips come from the Client's resource bundle; ResourceBundle.getString throws
            // MissingResourceException if a key is absent, which would abort the constructor.
            btnFreehand.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnFreehand.tooltip"));
            url = this.getClass().getResource(ICON_FREEHAND);
            if (url != null) {
                btnFreehand.setIcon(new ImageIcon(url));
            }
            // button listener
            btnFreehand.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Each listener passes its own WhiteboardTools constant, so a reordered or
            		// added button keeps its tool.
            		wb.setTool(WhiteboardTools.TOOL_FREEHAND); // freehand
            	}
            });
            // button specifications
            btnFreehand.setPreferredSize(SIZE_BUTTON);
            // Freehand starts selected so the toolbar shows a tool before any click, but this only
            // changes the button state; setTool is not called at startup.
            btnFreehand.setSelected(true);
            
            panelLeft.add(btnFreehand);
            
            // ============== OVAL =============
            // button for OVAL
            JToggleButton btnOval = new JToggleButton("");
            btnOval.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnElipse.tooltip"));
            url = this.getClass().getResource(ICON_OVAL);
            if (url != null) {
                btnOval.setIcon(new ImageIcon(url));
            }
            // button listener
            btnOval.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// The plain oval button selects the filled variant; the outline oval is the
            		// separate OVAL_LINE button below.
            		wb.setTool(WhiteboardTools.TOOL_OVAL_FILLED); // oval
            	}
            });
            // button specifications
            btnOval.setPreferredSize(SIZE_BUTTON);
            
            panelLeft.add(btnOval);
            
            // ============== RECTANGLE =============
            // button for RECTANGLE
            JToggleButton btnRect = new JToggleButton("");
            btnRect.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnRect.tooltip"));
            url = this.getClass().getResource(ICON_RECT);
            if (url != null) {
                btnRect.setIcon(new ImageIcon(url));
            }
            // button listener
            btnRect.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// As with the oval, this button selects the filled rectangle, and RECT_LINE
            		// selects the outline.
            		wb.setTool(WhiteboardTools.TOOL_RECTANGLE_FILLED); // rectangle
            	}
            });
            // button specifications
            btnRect.setPreferredSize(SIZE_BUTTON);
            
            panelLeft.add(btnRect);
            
            // ============== OVAL_LINE =============
            // button for OVAL_LINE
            JToggleButton btnOvalLine = new JToggleButton("");
            btnOvalLine.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnElipseLine.tooltip"));
            url = this.getClass().getResource(ICON_OVALLINE);
            if (url != null) {
                btnOvalLine.setIcon(new ImageIcon(url));
            }
            // button listener
            btnOvalLine.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Outline oval, as opposed to TOOL_OVAL_FILLED above.
            		wb.setTool(WhiteboardTools.TOOL_OVAL); // oval line
            	}
            });
            // button specifications
            btnOvalLine.setPreferredSize(SIZE_BUTTON);
            
            panelLeft.add(btnOvalLine);
            
            // ============== RECT_LINE =============
            // button for RECT_LINE
            JToggleButton btnRectLine = new JToggleButton("");
            btnRectLine.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnRectLine.tooltip"));
            url = this.getClass().getResource(ICON_RECTLINE);
            if (url != null) {
                btnRectLine.setIcon(new ImageIcon(url));
            }
            // button listener
            btnRectLine.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		wb.setTool(WhiteboardTools.TOOL_RECTANGLE); // rectangle line
            	}
            });
            // button specifications
            btnRectLine.setPreferredSize(SIZE_BUTTON);

            panelLeft.add(btnRectLine);
            
            // ============== LINE =============
            // button for LINE
            JToggleButton btnLine = new JToggleButton("");
            btnLine.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnLine.tooltip"));
            url = this.getClass().getResource(ICON_LINE);
            if (url != null) {
                btnLine.setIcon(new ImageIcon(url));
            }
            // button listener
            btnLine.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		wb.setTool(WhiteboardTools.TOOL_LINE); // line
            	}
            });
            // button specifications
            btnLine.setPreferredSize(SIZE_BUTTON);
            
            panelLeft.add(btnLine);
            
            // ============== FONT =============
            // button for FONT
            JToggleButton btnFont = new JToggleButton("");
            btnFont.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnFont.tooltip"));
            url = this.getClass().getResource(ICON_FONT);
            if (url != null) {
                btnFont.setIcon(new ImageIcon(url));
            }
            // button listener
            btnFont.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Selects the text tool; font settings themselves live in the font dialog, not
            		// in this button.
            		wb.setTool(WhiteboardTools.TOOL_FONT); // font
            	}
            });
            // button specifications
            btnFont.setPreferredSize(SIZE_BUTTON);
            
            panelLeft.add(btnFont);
            
            // ============== ERASER =============
            // button for ERASER
            JToggleButton btnEraser = new JToggleButton("");
            btnEraser.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnEraser.tooltip"));
            url = this.getClass().getResource(ICON_ERASER);
            if (url != null) {
                btnEraser.setIcon(new ImageIcon(url));
            }
            // button listener
            btnEraser.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// The eraser is a tool like the others and takes part in the same ButtonGroup,
            		// so choosing it deselects the drawing tools.
            		wb.setTool(WhiteboardTools.TOOL_ERASER); // eraser
            	}
            });
            // button specifications
            btnEraser.setPreferredSize(SIZE_BUTTON);
            
            panelLeft.add(btnEraser);
            
            // ============== COLOR =============
            // button for COLOR
            JButton btnColor = new JButton("");
            url = this.getClass().getResource(ICON_COLOR);
            if (url != null) {
                btnColor.setIcon(new ImageIcon(url));
            }
            // button listener
            btnColor.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Opens the color dialog without changing the tool. This is a plain JButton
            		// kept outside the ButtonGroup, so the current tool toggle stays selected.
            		wbcd.setVisible(true);
            	}
            });
            // button specifications
            btnColor.setPreferredSize(SIZE_BUTTON);
            
            panelLeft.add(btnColor);
            
            // ============== RADIOBUTTONGROUP =============
            // radiobuttongroup for the tools buttons
        	ButtonGroup btnGroup = new ButtonGroup();
        	// The ButtonGroup keeps at most one tool toggle pressed: selecting any of these eight
        	// deselects the previously selected one.
        	btnGroup.add(btnFreehand);
        	btnGroup.add(btnOval);
        	btnGroup.add(btnRect);
        	btnGroup.add(btnOvalLine);
        	btnGroup.add(btnRectLine);
        	btnGroup.add(btnLine);
        	btnGroup.add(btnFont);
        	btnGroup.add(btnEraser);
        	
        	// ============== PREVIEWBUTTON =============
        	// button for preview of selected color
        	previewColor = new JPanel();
        	// Null layout with no children, so the panel only shows its background color as a
        	// swatch.
        	previewColor.setLayout(null);
        	// A click on the swatch opens the same color dialog as the color button, giving a
        	// second route to changeColor.
        	previewColor.addMouseListener(new MouseAdapter() {
        		@Override
        		public void mouseClicked(MouseEvent event) {
        			wbcd.setVisible(true);
        		}
        	});
        	// button specifications
        	previewColor.setPreferredSize(SIZE_BUTTON);
        	// Starts black to agree with the color dialog's initial color; after that it is
        	// updated only through changeColor.
        	previewColor.setBackground(Color.BLACK);
        	previewColor.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.comboBoxColor.tooltip"));
        	
        	panelLeft.add(previewColor);
        
        // ============== BOTTOMPANEL =============
        JPanel panelBottom = new JPanel();
        mainPane.add(panelBottom, BorderLayout.SOUTH);
        panelBottom.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
         
            // ============== COMBOBOX SIZE =============
            JLabel lblSize = new JLabel();
            // Reuses the combo box tooltip text with a colon as the visible label.
            lblSize.setText(Client.getBUNDLE().getString("whiteboardFrame.comboBoxSize.tooltip") + ":");
            panelBottom.add(lblSize);
            // combobox
            comboBoxSize = new JComboBox();
            // combobox listener
            comboBoxSize.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent event) {
            		// The list index is zero-based and the sizes start at 1, so index plus one
            		// gives the width. For example, "3px" is index 2, which gives setSize(3), and
            		// the last entry "8px" gives 8.
            		wb.setSize(comboBoxSize.getSelectedIndex()+1);
            	}
            });    
            // combobox specifications
            comboBoxSize.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.comboBoxSize.tooltip"));
            // A DefaultComboBoxModel built from a non-empty array selects its first entry, so the
            // box shows "1px" at start.
            comboBoxSize.setModel(new DefaultComboBoxModel<>(new String[]{"1px", "2px", "3px", "4px", "5px", "6px", "7px", "8px"}));
            comboBoxSize.setPreferredSize(SIZE_BOX_SIZE);    
            
            panelBottom.add(comboBoxSize);
            
            // ============== SAVEBUTTON =============
            // button for SAVE
            JButton btnSave = new JButton("");
            btnSave.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnSave.tooltip"));
            // button listener
            btnSave.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent event) {
        			// instantiate the file chooser
        			fc = new JFileChooser();
        			// Proposes the default name in the chooser's starting directory; the user can
        			// change both.
        			fc.setSelectedFile(new File(SAVING_FILENAME));
	    		    // Modal call that blocks until the dialog closes; only an explicit confirm
	    		    // returns APPROVE_OPTION, while cancel or closing returns other codes and
	    		    // nothing is written.
	    		    int returnVal = fc.showSaveDialog(WhiteboardFrame.this);
	    		    
	    		    // if the user select one file
	    		    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    		    	// Any exception from reading the selection or writing the image is caught
	    		    	// here, printed to standard output, and reported with the shared
	    		    	// save-failed dialog instead of propagating to the event thread.
	    		    	try {
	    		    		// retrieve the select file
		        			File file = fc.getSelectedFile();
	    		    	    // save the image in the selected file (filename + filetype)
		                    ImageIO.write(wb.getImage(), SAVING_FILETYPE, file);
		                    // Logs only the file name, not the full path.
		                    System.out.println("Saving: " + file.getName());
	    		    	} catch (Exception e) {
	    		    		System.out.println("error: " + e);
	    		    		ErrorDialogs.saveFailed();
	    		    	}
	    		    }
        		}
        	});
            // button specifications
            url = this.getClass().getResource(ICON_SAVE);
            if (url != null) {
            	btnSave.setIcon(new ImageIcon(url));
            }
            btnSave.setPreferredSize(SIZE_BUTTON);
            
            panelBottom.add(btnSave);
            
            // ============== NEWBUTTON =============
            // button for NEW
            JButton btnNew = new JButton("");
            btnNew.setToolTipText(Client.getBUNDLE().getString("whiteboardFrame.btnNew.tooltip"));
            // button listener
            btnNew.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent event) {
        			// Asks for confirmation first, because newImage discards the whole current
        			// drawing.
        			int response = optionClearWhiteboard();
             	   
        			// only if yes option is selected, the whiteboard image will be erased
	                 if (response == JOptionPane.YES_OPTION) {
	                	 // Clears the board only on the Yes answer; No or closing the dialog
	                	 // leaves the drawing untouched.
	                	 wb.newImage();
		             }  
        		}
        	});
            // button specifications
            url = this.getClass().getResource(ICON_NEW);
            if (url != null) {
            	btnNew.setIcon(new ImageIcon(url));
            }
            btnNew.setPreferredSize(SIZE_BUTTON);
            
            panelBottom.add(btnNew);
            
            // ============== MOUSELISTENER =============
            // initiate the MOUSELISTENER for the whiteboard
            wbMouseListener = new WhiteboardMouseListener(wb, this);
            wb.addMouseListener(wbMouseListener);
            // initiate the MOVINGLISTENER for the whiteboard
            wbMovingListener = new WhiteboardMovingListener(wb, this);
            // Motion events (moves and drags) go to a separate listener from clicks, presses and
            // releases.
            wb.addMouseMotionListener(wbMovingListener);
    }
    
    /**
     * Method: optionClearWhiteboard
     * @return int reponse
     */
    public int optionClearWhiteboard(){
 	   	// array option
 	   	String[] options = {Client.getBUNDLE().getString("whiteboardFrame.optionClearDialog.optYes"),
 	   						Client.getBUNDLE().getString("whiteboardFrame.optionClearDialog.optNo")};
 	   	// show the option dialog
 	   	int response = JOptionPane.showOptionDialog(this, 
 	   			Client.getBUNDLE().getString("whiteboardFrame.optionClearDialog.text"),
 	   			Client.getBUNDLE().getString("whiteboardFrame.optionClearDialog.title"),
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.PLAIN_MESSAGE,
                null, 
                options,
                0);
 	   	
 	   	// With a custom options array, showOptionDialog returns the index of the chosen button.
 	   	// Index 0 is the Yes label and equals YES_OPTION, index 1 is No, and closing the window
 	   	// returns CLOSED_OPTION (-1), which the caller treats like No.
 	   	return response;
    }

    /**
	 * Method: changeColor
	 * @param c
	 */
	public void changeColor(Color c) {
		// Updates the swatch first and then the board, so what the toolbar shows and what is drawn
		// stay the same color.
		previewColor.setBackground(c);
    	wb.setColor(c);
	}

	/**
	 * Method: getMouseListener
	 * @return WhiteboardMouseListener wbMouseListener
	 */
	public WhiteboardMouseListener getMouseListener() {
		// Returns the same instance that was attached to the board in the constructor.
		return wbMouseListener;
	}
	
	/**
	 * Method: getMovingListener
	 * @return WhiteboardMovingListener wbMovingListener
	 */
	public WhiteboardMovingListener getMovingListener() {
		// Returns the same motion listener instance that was attached to the board in the
		// constructor.
		return wbMovingListener;
	}
	
	/**
	 * Method: getFontDialog
	 * @return WhiteboardFontDialog wbfd
	 */
	public WhiteboardFontDialog getFontDialog() {
		// The single font dialog built in the constructor around the board; repeated calls return
		// the same object.
		return wbfd;
	}
}
