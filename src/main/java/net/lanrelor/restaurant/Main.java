/*
 * Builds and runs the restaurant desktop window. main starts it on the Swing event thread, but
 * only when port 8283 is free. initialize applies theme defaults, lays out four tabs for tables,
 * menu, order and charts, and hands each tab's panels to a controller singleton. The same instance
 * listens to the order buttons and menu items, and actionPerformed routes each click by comparing
 * the event source. Two static labels, the selected-table line and the order total, let other
 * classes update the window through setLabelTable and setTotOrdine once a Main has been built.
 */
package net.lanrelor.restaurant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanrelor.pmlib.net.NetworkUtils;
import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.restaurant.controller.chart.ChartController;
import net.lanrelor.restaurant.controller.menu.MenuController;
import net.lanrelor.restaurant.controller.order.OrderController;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.controller.table.TableController;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.dialog.BillDialog;
import net.lanrelor.restaurant.dialog.LoginDialog;
import net.lanrelor.restaurant.dialog.VarieDialog;
import net.lanrelor.restaurant.utils.MyPanel;

public class Main implements ActionListener {

	private JFrame frmRestaurant;
	/**
	 * Tracks which of setWindowed or setFullScreen ran last, so the full-screen menu item can
	 * toggle between them.
	 */
	private boolean fullScreen = false;

	/**
	 * Static so setLabelTable can be called without a Main reference; null until initialize runs,
	 * so setLabelTable and setTotOrdine must not be called before a Main is constructed.
	 */
	private static JLabel selectedTable;
	private static JLabel totOrdine;

	private JButton btnCancel;
	private JButton btnDone;
	private JButton btnVarie;

	private JMenuItem menuItemHelp;
	private JMenuItem menuItemFullScreen;
	private JMenuItem menuItemGoToSite;
	private JMenuItem menuItemExit;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The window and login dialog are created only if port 8283 is available;
				// otherwise a one-button warning is shown and nothing else starts.
				if (NetworkUtils.availablePort(8283)) {
					new Main();
					new LoginDialog();
				} else {
					JOptionPane.showConfirmDialog(null,
							i18n.getText("LBL_SERVER_PORT"),
							i18n.getText("LBL_WARNING"), JOptionPane.DEFAULT_OPTION);
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public Main() {
		initialize();
	}

	/**
	 * Puts look-and-feel defaults into UIManager; they only affect components created afterwards,
	 * which is why initialize calls this before building the frame.
	 */
	private void initTheme() {
		try {
			// If the cross-platform look and feel cannot be loaded, the exception is ignored and
			// the keys below are still put for whatever look and feel is active.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException
				| InstantiationException | IllegalAccessException e) {
		}

		// Theme colors are "#rrggbb" strings such as "#c6a575", turned into Color objects by
		// Color.decode.
		UIManager.put("Menu.font", new Font(Theme.FONT_STYLE, Font.BOLD, 15));
		UIManager.put("MenuItem.font", new Font(Theme.FONT_STYLE, Font.PLAIN,
				15));

		UIManager.put("Menu.selectionBackground",
				Color.decode(Theme.COLOR_MENU));
		UIManager.put("MenuItem.selectionBackground",
				Color.decode(Theme.COLOR_MENU));

		UIManager.put("ComboBox.selectionBackground",
				Color.decode(Theme.COLOR_MENU));
		UIManager.put("ComboBox.background",
				Color.decode(Theme.COLOR_BACKGROUND1));

		UIManager.put("Panel.background", Color.decode(Theme.COLOR_BACKGROUND1));
		UIManager.put("OptionPane.background", Color.decode(Theme.COLOR_BACKGROUND1));
		
		UIManager.put("TabbedPane.font", new Font(Theme.FONT_STYLE,
				Font.PLAIN, 15));
		UIManager.put("TabbedPane.foreground",
				Color.decode(Theme.COLOR_FONT_MENU));
		// The value is boxed for the UIManager table; it is the gap in pixels between a tab's icon
		// and its text.
		UIManager.put("TabbedPane.textIconGap", new Integer(2));
		UIManager.put("TabbedPane.background", Color.decode(Theme.COLOR_MENU));
		UIManager.put("TabbedPane.contentAreaColor", Color.decode(Theme.COLOR_AREA));

		UIManager.put("Button.background", Color.decode(Theme.COLOR_MENU));
		UIManager.put("Button.darkShadow", Color.decode(Theme.COLOR_MENU_LIGHT2));
		UIManager.put("Button.disabledText", Color.decode(Theme.COLOR_FONT_MENU3));
		UIManager
				.put("Button.foreground", Color.decode(Theme.COLOR_FONT_MENU));
		UIManager.put("Button.highlight", Color.decode(Theme.COLOR_MENU_LIGHT2));
		UIManager.put("Button.light", Color.decode(Theme.COLOR_MENU_LIGHT2));
		UIManager.put("Button.select", Color.decode(Theme.COLOR_MENU_SELECTED));
		UIManager.put("Button.shadow", Color.decode(Theme.COLOR_MENU_LIGHT2));
		UIManager.put("Button.font", new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		UIManager.put("Label.foreground",
				Color.decode(Theme.COLOR_FONT_MENU4));
		UIManager.put("TabbedPane.selectHighlight", Color.decode(Theme.COLOR_MENU_LIGHT));
		UIManager.put("TabbedPane.borderHightlightColor", Color.decode(Theme.COLOR_MENU_LIGHT2));
		UIManager.put("TabbedPane.focus", Color.decode(Theme.COLOR_MENU_SELECTED));
		UIManager.put("TabbedPane.darkShadow", Color.decode(Theme.COLOR_MENU_SHADOW));
		UIManager.put("TabbedPane.selected", Color.decode(Theme.COLOR_MENU_SELECTED));
		UIManager.put("TabbedPane.light", Color.decode(Theme.COLOR_MENU_LIGHT));
		UIManager.put("TabbedPane.shadow", Color.decode(Theme.COLOR_MENU_SHADOW));
		UIManager.put("ScrollPane.border", Color.decode(Theme.COLOR_AREA));
	}

	/**
	 * Builds the File and Help menus and registers this instance as listener on all four items, so
	 * their clicks reach actionPerformed and are told apart by source.
	 */
	private JMenuBar initMenu() {
		JMenuBar menuBar = new JMenuBar();
		
		JMenu menuFile = new JMenu(i18n.getText("LBL_FILE"));
		JMenu menuHelp = new JMenu(i18n.getText("LBL_HELP"));
		
		menuBar.add(menuFile);
		menuBar.add(menuHelp);

		menuItemFullScreen = new JMenuItem(i18n.getText("LBL_FULLSCREEN"));
		menuItemGoToSite = new JMenuItem(i18n.getText("LBL_SITE"));
		menuItemExit = new JMenuItem(i18n.getText("LBL_EXIT"));
		menuItemHelp = new JMenuItem(i18n.getText("LBL_GUIDE"));
		menuFile.add(menuItemFullScreen);
		
		menuFile.addSeparator();
		menuFile.add(menuItemExit);

		menuHelp.add(menuItemHelp);
		menuHelp.add(menuItemGoToSite);

		menuItemFullScreen.addActionListener(this);
		menuItemGoToSite.addActionListener(this);
		menuItemExit.addActionListener(this);
		menuItemHelp.addActionListener(this);
		
		return menuBar;
	}

	/**
	 * Swing rejects setUndecorated on a displayable frame, so the frame is hidden and disposed
	 * first; it is then sized to the whole screen, centered and shown again with its title bar.
	 */
	public void setWindowed() {
		frmRestaurant.setVisible(false);
		frmRestaurant.dispose();
		frmRestaurant.setUndecorated(false);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		frmRestaurant.setSize(dim);
		frmRestaurant.setLocationRelativeTo(null);
		frmRestaurant.setVisible(true);
		fullScreen = false;
	}

	/**
	 * Same dispose-then-change sequence as setWindowed, but it removes the title bar and borders
	 * so the screen-sized frame covers the display.
	 */
	public void setFullScreen() {
		frmRestaurant.setVisible(false);
		frmRestaurant.dispose();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		frmRestaurant.setSize(dim);
		frmRestaurant.setUndecorated(true);
		frmRestaurant.setVisible(true);
		fullScreen = true;
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		initTheme();

		frmRestaurant = new JFrame();
		frmRestaurant.setTitle(i18n.getText("LBL_APP") + " "
				+ i18n.getText("LBL_VERSION") + "  [ " + NetworkUtils.getLocalHost() + "]");
		
		// The new frame is not yet displayable, so the dispose inside setWindowed has nothing to
		// release; its sizing and setVisible(true) show the window before the content below is
		// added.
		setWindowed();
		frmRestaurant.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmRestaurant.getContentPane().setLayout(new BorderLayout(0, 0));
		
		frmRestaurant.setJMenuBar(initMenu());

		JPanel panelStatus = new JPanel();
		panelStatus.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		frmRestaurant.getContentPane().add(panelStatus, BorderLayout.NORTH);
		panelStatus.setLayout(new FlowLayout(FlowLayout.LEFT));

		selectedTable = new JLabel(i18n.getText("LBL_SEL_TABLE") + ": "
				+ i18n.getText("LBL_NO_TABLE"));
		selectedTable.setFont(new Font(Theme.FONT_STYLE, Font.BOLD, 18));
		panelStatus.add(selectedTable);

		// Tab indices follow the addTab order below: 0 tables, 1 menu, 2 order, 3 charts.
		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		frmRestaurant.getContentPane().add(tabbedPane, BorderLayout.CENTER);

		MyPanel parentPaneTable = new MyPanel();
		Icon icon1 = new ImageIcon(
				getClass().getResource("/res/ic_action_select_all.png"));
		tabbedPane.addTab(i18n.getText("LBL_TABLE"), icon1, parentPaneTable, null);
		parentPaneTable.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPaneTable = new JScrollPane();
		parentPaneTable.add(scrollPaneTable, BorderLayout.CENTER);
		// Scroll pane and viewport are made non-opaque so the parent panel's painting shows
		// through behind the table grid.
		scrollPaneTable.setOpaque(false);
		scrollPaneTable.getViewport().setOpaque(false);

		JPanel panelTable = new JPanel();
		panelTable.setOpaque(false);
		panelTable.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		scrollPaneTable.setViewportView(panelTable);
		panelTable.setLayout(new GridBagLayout());

		MyPanel parentPaneMenu = new MyPanel();
		Icon icon2 = new ImageIcon(
				getClass().getResource("/res/ic_action_paste.png"));
		tabbedPane.addTab(i18n.getText("LBL_MENU"), icon2, parentPaneMenu, null);
		parentPaneMenu.setLayout(new BorderLayout(2, 2));

		// Dish types sit in a west column that never scrolls horizontally, while dishes fill the
		// center.
		JScrollPane scrollPaneDishType = new JScrollPane();
		scrollPaneDishType
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		parentPaneMenu.add(scrollPaneDishType, BorderLayout.WEST);

		MyPanel panelDishType = new MyPanel();
		panelDishType.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 20));
		scrollPaneDishType.setViewportView(panelDishType);
		panelDishType.setLayout(new GridBagLayout());

		JScrollPane scrollPaneDish = new JScrollPane();
		parentPaneMenu.add(scrollPaneDish, BorderLayout.CENTER);
		scrollPaneDish.setOpaque(false);
		scrollPaneDish.getViewport().setOpaque(false);

		JPanel panelDish = new JPanel();
		panelDish.setOpaque(false);
		panelDish.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		scrollPaneDish.setViewportView(panelDish);
		panelDish.setLayout(new GridBagLayout());

		MyPanel parentPaneOrder = new MyPanel();
		Icon icon3 = new ImageIcon(
				getClass().getResource("/res/ic_action_edit.png"));
		tabbedPane.addTab(i18n.getText("LBL_ORDER"), icon3, parentPaneOrder, null);
		parentPaneOrder.setLayout(new BorderLayout(0, 0));

		MyPanel panelCmdOrder = new MyPanel();
		panelCmdOrder.setBackground(Color.decode(Theme.COLOR_AREA));
		panelCmdOrder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		parentPaneOrder.add(panelCmdOrder, BorderLayout.NORTH);
		panelCmdOrder.setLayout(new FlowLayout());

		btnCancel = new JButton(i18n.getText("LBL_CANCEL_ORDER"));
		btnCancel.setPreferredSize(new Dimension(150, 25));
		panelCmdOrder.add(btnCancel);
		btnCancel.addActionListener(this);

		btnDone = new JButton(i18n.getText("LBL_CLOSE_ORDER"));
		btnDone.setPreferredSize(new Dimension(150, 25));
		panelCmdOrder.add(btnDone);
		btnDone.addActionListener(this);

		btnVarie = new JButton(i18n.getText("LBL_ADD_VARIE"));
		btnVarie.setPreferredSize(new Dimension(150, 25));
		panelCmdOrder.add(btnVarie);
		btnVarie.addActionListener(this);

		totOrdine = new JLabel("", SwingConstants.CENTER);
		totOrdine.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 18));
		totOrdine.setPreferredSize(new Dimension(150, 25));
		panelCmdOrder.add(totOrdine);

		// The total reads "Tot. " plus the formatted 0.0 until another class calls setTotOrdine.
		setTotOrdine(0.0);

		JScrollPane scrollPaneOrder = new JScrollPane();
		parentPaneOrder.add(scrollPaneOrder, BorderLayout.CENTER);
		scrollPaneOrder.setOpaque(false);
		scrollPaneOrder.getViewport().setOpaque(false);

		JPanel panelOrder = new JPanel();
		panelOrder.setOpaque(false);
		panelOrder.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		scrollPaneOrder.setViewportView(panelOrder);
		panelOrder.setLayout(new GridBagLayout());

		// Refreshes the table view when tab 0 is selected and the order view when tab 2 is; the
		// menu and chart tabs trigger nothing, so reordering the addTab calls changes which
		// controller is refreshed.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (tabbedPane.getSelectedIndex() == 0) {
					TableController.getInstance().refresh();
				} else if (tabbedPane.getSelectedIndex() == 2) {
					OrderController.getInstance().refresh();
				}
			}
		});

		JPanel parentPaneGraph = new JPanel();
		parentPaneGraph.setLayout(new BorderLayout(0, 0));

		JPanel panelChart = new JPanel();
		panelChart.setOpaque(false);
		panelChart.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		parentPaneGraph.add(panelChart);
		panelChart.setLayout(new GridLayout(2, 2));
		tabbedPane.addTab(i18n.getText("LBL_GRAPH"), null, parentPaneGraph, null);
		ChartController.getInstance(parentPaneGraph, panelChart);

		// The returned instances are unused; the calls make sure the DataManager and DbHelper
		// singletons are obtained before the controllers below are created.
		@SuppressWarnings("unused")
		DataManager dm = DataManager.getInstance();
		@SuppressWarnings("unused")
		DbHelper h = DbHelper.getInstance();
		// These first calls bind each controller singleton to its tab's panels; later code, such
		// as the tab change listener, uses the no-argument getInstance.
		TableController.getInstance(parentPaneTable, panelTable);
		MenuController.getInstance(parentPaneMenu, panelDishType, panelDish);
		OrderController.getInstance(parentPaneOrder, panelOrder);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each branch compares the event source by identity with a stored button or menu item; the
		// three order actions do nothing unless a table cell is selected.
		DataManager dm = DataManager.getInstance();

		if (e.getSource() == btnDone) {
			if (TableCell.getSelectedCell() != null) {
				// On confirmation, the bill dialog is created for the selected table's id, then
				// closeOrder is called with that same id read again from the cell.
				int dialog = JOptionPane.showConfirmDialog(null,
						i18n.getText("ASK_CLOSE_ORDER"),
						i18n.getText("LBL_WARNING"), JOptionPane.YES_NO_OPTION);
				if (dialog == JOptionPane.YES_OPTION) {
					new BillDialog(TableCell.getSelectedCell().getData().get("id").toString());
					dm.closeOrder((TableCell.getSelectedCell().getData().get("id").toString()));
				}
			}
		} else if (e.getSource() == btnCancel) {
			if (TableCell.getSelectedCell() != null) {
				int dialog = JOptionPane.showConfirmDialog(null,
						i18n.getText("ASK_CANCEL_ORDER"),
						i18n.getText("LBL_WARNING"), JOptionPane.YES_NO_OPTION);
				if (dialog == JOptionPane.YES_OPTION) {
					// Cancelling deletes the order by table id without showing a bill.
					dm.deleteOrder(TableCell.getSelectedCell().getData().get("id").toString());
				}
			}
		} else if (e.getSource() == btnVarie) {
			if (TableCell.getSelectedCell() != null) {
				new VarieDialog(null);
			}
		} else if (e.getSource() == menuItemFullScreen) {
			if (fullScreen)
				setWindowed();
			else
				setFullScreen();
		} else if (e.getSource() == menuItemGoToSite) {
			try {
				// Help and Go-to-site open the same address in the default browser; an IOException
				// is only printed.
				Desktop.getDesktop().browse(
						URI.create("http://www.restaurant-app.example"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else if (e.getSource() == menuItemHelp) {
			try {
				Desktop.getDesktop().browse(
						URI.create("http://www.restaurant-app.example"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else if (e.getSource() == menuItemExit) {
			// Ends the JVM directly, the same effect as closing the frame, which uses
			// EXIT_ON_CLOSE.
			System.exit(0);
		}
	}

	public static void setLabelTable(String string) {
		selectedTable.setText(string);
	}

	public static void setTotOrdine(Double value) {
		totOrdine.setText("Tot. " + MathUtils.formatCurrency(value));
	}
}
