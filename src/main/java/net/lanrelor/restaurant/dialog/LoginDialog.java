/*
 * Builds an application-modal account dialog with two tabs: one logs in with user and password,
 * the other registers a new account with user, password, email and address. The constructor lays
 * out both tabs with absolute bounds and pre-fills the login fields from stored preferences. It
 * then blocks in setVisible until the dialog is disposed. A submit press validates its own tab,
 * disables that tab's submit button and posts the fields to the account service. On an accepted
 * reply the credentials are stored and downloadJSON fetches the data files, refreshes the
 * controllers, starts the Server and disposes the dialog; the exit buttons end the process.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.http.DownloadFileRequest;
import net.lanrelor.pmlib.net.http.DownloadFileTask;
import net.lanrelor.pmlib.net.http.IRequest;
import net.lanrelor.pmlib.net.http.ITaskListener;
import net.lanrelor.pmlib.net.http.RequestQueueManager;
import net.lanrelor.pmlib.net.http.SimpleHttpRequest;
import net.lanrelor.pmlib.net.http.SimpleHttpTask;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Server;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.controller.menu.MenuController;
import net.lanrelor.restaurant.controller.table.TableController;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.i18n;
import net.lanrelor.restaurant.utils.Utils;

import org.json.simple.JSONObject;

public class LoginDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -6644497710150852232L;
	
	protected JTextField textUserField;
	protected JTextField textPassField;
	protected JButton btnOk;
	protected JButton btnDelete;
	
	protected JTextField rtextUserField;
	protected JTextField rtextPassField;
	protected JTextField rtextEmailField;
	protected JTextField rtextAddressField;
	
	protected JButton rbtnOk;
	protected JButton rbtnDelete;
	
	/**
	 * Border of whichever text field is validated first, shared by both check methods; restoring
	 * it at the start of each check clears the red error borders left by the previous attempt.
	 */
	protected Border original;
	
	public LoginDialog() {
		// A null owner with APPLICATION_MODAL blocks input to every other window of the
		// application while the dialog is shown.
		super(null, i18n.getText("LBL_ACCOUNT"), Dialog.ModalityType.APPLICATION_MODAL);
		getContentPane().setBackground(Color.decode(Theme.COLOR_DIALOG));

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		JPanel loginPaneTable = new JPanel();
		loginPaneTable.setBackground(Color.decode(Theme.COLOR_DIALOG));
		tabbedPane.addTab(i18n.getText("LBL_LOGIN"), null, loginPaneTable, null);
		// With a null layout every child must get explicit bounds, which is why each component
		// below calls setBounds.
		loginPaneTable.setLayout(null);
		
		JPanel regPaneTable = new JPanel();
		regPaneTable.setBackground(Color.decode(Theme.COLOR_DIALOG));
		tabbedPane.addTab(i18n.getText("LBL_LOGIN_REG"), null, regPaneTable, null);
		regPaneTable.setLayout(null);
		
		getContentPane().add(tabbedPane);
		
		setResizable(false);
		setSize(new Dimension(480, 340));
	    // The window close button does nothing, so the dialog is left only through an exit button
	    // (which ends the process) or through dispose after a successful download.
	    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Centering comes after setSize so it uses the final 480x340 size.
		setLocationRelativeTo(null);
		
		int width = 200;
		int height = 25;
		// Rows are 40 pixels apart (25 high plus a 15 gap), giving y = 35, 75, 115 and 155 for the
		// four registration rows.
		int spacing = height + 15;
		int x = 35;
		int y = 35;
		
		
		JLabel rlblUser = new JLabel(i18n.getText("LBL_FORM_USER"));
		rlblUser.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		rlblUser.setBounds(x, y, width, height);
		regPaneTable.add(rlblUser);
		
		JLabel rlblPass = new JLabel(i18n.getText("LBL_FORM_PASS"));
		rlblPass.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		rlblPass.setBounds(x, y + spacing, width, height);
		regPaneTable.add(rlblPass);
		
		JLabel rlblEmail = new JLabel(i18n.getText("LBL_FORM_EMAIL"));
		rlblEmail.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		rlblEmail.setBounds(x, y + spacing*2, width, height);
		regPaneTable.add(rlblEmail);
		
		JLabel rlblAddress = new JLabel(i18n.getText("LBL_FORM_ADDRESS"));
		rlblAddress.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		rlblAddress.setBounds(x, y + spacing*3, width, height);
		regPaneTable.add(rlblAddress);

		
		rtextUserField = new JTextField();
		rtextUserField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		// Fields start 200 pixels right of their labels, at x = 235, and end at 435, inside the
		// 480-wide dialog.
		rtextUserField.setBounds(x + 200, y, width, height);
		regPaneTable.add(rtextUserField);
		rtextUserField.setColumns(10);
		
		rtextPassField = new JTextField();
		rtextPassField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		rtextPassField.setBounds(x + 200, y + spacing, width, height);
		regPaneTable.add(rtextPassField);
		rtextPassField.setColumns(10);
		
		rtextEmailField = new JTextField();
		rtextEmailField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		rtextEmailField.setBounds(x + 200, y + spacing*2, width, height);
		regPaneTable.add(rtextEmailField);
		rtextEmailField.setColumns(10);
		
		rtextAddressField = new JTextField();
		rtextAddressField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		rtextAddressField.setBounds(x + 200, y + spacing*3, width, height);
		regPaneTable.add(rtextAddressField);
		rtextAddressField.setColumns(10);
		
		
		rbtnOk = new JButton(i18n.getText("LBL_LOGIN_SIGN"));
		// Buttons are placed from the dialog height, so this must run after setSize: 340 - 120 =
		// 220 pixels from the top of the tab panel.
		rbtnOk.setBounds(x, getSize().height - 120, 120, height);
		regPaneTable.add(rbtnOk);
		rbtnOk.addActionListener(this);
		
		rbtnDelete = new JButton(i18n.getText("LBL_EXIT"));
		rbtnDelete.setBounds(x + 140, getSize().height - 120, 100, height);
		regPaneTable.add(rbtnDelete);
		rbtnDelete.addActionListener(this);
		
		
		// Resetting the origin makes the login tab's rows line up with the registration tab's
		// rows.
		x = 35;
		y = 35;

		
		JLabel lblUser = new JLabel(i18n.getText("LBL_FORM_USER"));
		lblUser.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblUser.setBounds(x, y, width, height);
		loginPaneTable.add(lblUser);
		
		JLabel lblPass = new JLabel(i18n.getText("LBL_FORM_PASS"));
		lblPass.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblPass.setBounds(x, y + spacing, width, height);
		loginPaneTable.add(lblPass);
		
		textUserField = new JTextField();
		textUserField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textUserField.setBounds(x + 200, y, width, height);
		loginPaneTable.add(textUserField);
		textUserField.setColumns(10);
		
		textPassField = new JTextField();
		textPassField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textPassField.setBounds(x + 200, y + spacing, width, height);
		loginPaneTable.add(textPassField);
		textPassField.setColumns(10);
		

		btnOk = new JButton(i18n.getText("LBL_LOGIN_OK"));
		btnOk.setBounds(x, getSize().height - 120, 100, height);
		loginPaneTable.add(btnOk);
		btnOk.addActionListener(this);
	
		btnDelete = new JButton(i18n.getText("LBL_EXIT"));
		btnDelete.setBounds(x +140, getSize().height - 120, 100, height);
		loginPaneTable.add(btnDelete);
		btnDelete.addActionListener(this);
		
		DataManager dm = DataManager.getInstance();
		
		// An empty-string default means a missing preference leaves the field blank; the cast
		// expects the stored value to be a String.
		String user = (String)dm.getPreference("string", "user", "");
		String pass = (String)dm.getPreference("string", "pass", "");
		
		if(!user.equals("")) {
			textUserField.setText(user);
		}
		
		if(!pass.equals("")) {
			textPassField.setText(pass);
		}

		// Because the dialog is modal, this call does not return until dispose is called, so the
		// constructor ends only after a successful download.
		setVisible(true);
	}

	public static boolean isValidEmailAddress(String email) {
		final String EMAIL_PATTERN = 
		        "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * Marks each empty login field with a 2-pixel red border and returns false if either is empty;
	 * both fields are checked so every error shows at once. Text made only of spaces counts as
	 * filled.
	 */
	protected boolean checkLoginFields() {
		if(this.original == null) {
			this.original = textUserField.getBorder();
		}
		
		textUserField.setBorder(original);
		textPassField.setBorder(original);
		
		boolean ret = true;
		
		if(textUserField.getText().equals("")) {
			textUserField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		if(textPassField.getText().equals("")) {
			textPassField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Same scheme for the four registration fields, except the email must also match
	 * isValidEmailAddress.
	 */
	protected boolean checkRegFields() {
		if(this.original == null) {
			this.original = rtextUserField.getBorder();
		}
		
		rtextUserField.setBorder(original);
		rtextPassField.setBorder(original);
		rtextEmailField.setBorder(original);
		rtextAddressField.setBorder(original);
		
		boolean ret = true;
		
		if(rtextUserField.getText().equals("")) {
			rtextUserField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		if(rtextPassField.getText().equals("")) {
			rtextPassField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}

		if(rtextEmailField.getText().equals("") || !isValidEmailAddress(rtextEmailField.getText())) {
			rtextEmailField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		if(rtextAddressField.getText().equals("")) {
			rtextAddressField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}
	
		return ret;
	}
	
	protected void setEnableLoginButtons(boolean flag) {
		btnOk.setEnabled(flag);
	}
	
	protected void setEnableRegButtons(boolean flag) {
		rbtnOk.setEnabled(flag);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Buttons are told apart by their label text, so both exit buttons share one branch and
		// the localized labels of the three commands must differ.
		String cmd = ((JButton)e.getSource()).getText();
		if(cmd.equals(i18n.getText("LBL_EXIT"))) {
			System.exit(0);
		} else if(cmd.equals(i18n.getText("LBL_LOGIN_SIGN")) && checkRegFields()) {
			// Disabling the button keeps a second request from being sent until a callback
			// re-enables it.
			setEnableRegButtons(false);
			
			final DataManager dm = DataManager.getInstance();
			
			SimpleHttpTask task = new SimpleHttpTask();
			task.setOnResponseListener(new ITaskListener.OnResponseListener() {

				@Override
				public void onResponse(String output) {
					System.out.println(output);
					JSONObject jobj = FileUtils.parseJSON(output);
					if(jobj.get("result") != null) {
						if(jobj.get("error").equals("")) {
							// When the accepted user differs from the stored one, clearAllData
							// wipes the local database, images and preferences. It must run before
							// the credentials are stored, because clearing preferences would
							// otherwise erase them.
							if(!dm.getPreference("string", "user", "").equals(rtextUserField.getText())) { 
								clearAllData();
							}
							dm.setUsername(rtextUserField.getText());
							dm.setPassword(rtextPassField.getText());

							dm.setPreference("string", "user", dm.getUsername());
							dm.setPreference("string", "pass", dm.getPassword());
							
							// downloadJSON reads the credentials from DataManager, so they must be
							// set first.
							downloadJSON();
						} else {
							// A non-empty error marks both fields red and re-enables the button so
							// the user can retry.
							rtextUserField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
							rtextPassField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
							
							setEnableRegButtons(true);
						}
					}
				}

				@Override
				public void onFail() {
					rtextUserField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
					rtextPassField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
					
					setEnableRegButtons(true);
				}
				
			});
			
			SimpleHttpRequest req1 = new SimpleHttpRequest("post", "http://service.example:8080/Restourant/Account");
			req1.setParam("user", rtextUserField.getText());
			req1.setParam("pass", rtextPassField.getText());
			req1.setParam("email", rtextEmailField.getText());
			req1.setParam("address", rtextAddressField.getText());
			// "create" asks the account service to register; the login branch sends "auth" with
			// only user and password.
			req1.setParam("cmd", "create");
			
			task.setRequest(req1);
			task.execute();
			
		} else if(cmd.equals(i18n.getText("LBL_LOGIN_OK")) && checkLoginFields()) {
			
			setEnableLoginButtons(false);
			
			final DataManager dm = DataManager.getInstance();
			
			SimpleHttpTask task = new SimpleHttpTask();
			task.setOnResponseListener(new ITaskListener.OnResponseListener() {

				@Override
				public void onResponse(String output) {
					System.out.println(output);
					JSONObject jobj = FileUtils.parseJSON(output);
					if(jobj.get("result") != null) {
						if(jobj.get("error").equals("")) {
							
							// Same account-switch rule as registration: data is wiped before the
							// new credentials are stored.
							if(!dm.getPreference("string", "user", "").equals(textUserField.getText())) { 
								clearAllData();
							}
							
							dm.setUsername(textUserField.getText());
							dm.setPassword(textPassField.getText());

							dm.setPreference("string", "user", dm.getUsername());
							dm.setPreference("string", "pass", dm.getPassword());
	
							downloadJSON();
						} else {
							textUserField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
							textPassField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
							
							setEnableLoginButtons(true);
						}
					}
				}

				@Override
				public void onFail() {
					textUserField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
					textPassField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
					
					setEnableLoginButtons(true);
				}
				
			});
			
			SimpleHttpRequest req1 = new SimpleHttpRequest("post", "http://service.example:8080/Restourant/Account");
			req1.setParam("user", textUserField.getText());
			req1.setParam("pass", textPassField.getText());
			req1.setParam("cmd", "auth");
			
			task.setRequest(req1);
			task.execute();
			
		}
		
	}
	
	/**
	 * Resets the local store for a different account: the database, the image directory and every
	 * stored preference, including the saved user and pass.
	 */
	private void clearAllData() {
		
		// resets the local database
		DbHelper db = DbHelper.getInstance();
		db.onUpgrade(0, 0);
		
		DataManager dm = DataManager.getInstance();
		dm.deleteImageDir();
		dm.clearPreferences();
		
	}
	
	/**
	 * Queues four POST requests, each carrying the stored credentials and cmd "findAll", that save
	 * table.json, dish_type.json, dish.json and setting.json into the data directory. The queue
	 * listener then loads those files or reports failure.
	 */
	protected void downloadJSON() {
		final DataManager dm = DataManager.getInstance();
		
		RequestQueueManager requestManager = new RequestQueueManager();
		requestManager.setOnQueueResponseListener(new RequestQueueManager.OnQueueResponseListener() {

			@Override
			public void onResponse() {
				System.out.println("DOWNLOAD JSON COMPLETED");
				// Data is loaded and the slot state initialised before the controllers refresh, so
				// the table and menu views show the downloaded content.
				Utils.loadAllJSONData(dm, i18n.getText("LBL_ALL_DISH"));
				dm.initSlotState();
				TableController.getInstance().refresh();
				MenuController.getInstance().refreshDishType();
				MenuController.getInstance().refreshDish();
				
				new Server(8283).start();
				
				// Disposing releases the setVisible call still blocked in the constructor.
				dispose();
				
				// The user is asked only when the downloaded settings contain a "version" that
				// differs from the LBL_VERSION text; Yes opens the project site in the default
				// browser, and a browse error is only printed.
				if(dm.getSettingData().get("version") != null && !dm.getSettingData().get("version").equals(i18n.getText("LBL_VERSION"))) {
					
					int dialog = JOptionPane.showConfirmDialog (null, i18n.getText("ASK_NEW_VERSION"), i18n.getText("LBL_WARNING"), JOptionPane.YES_NO_OPTION);
					
					if(dialog == JOptionPane.YES_OPTION) {
						try {
							Desktop.getDesktop().browse(URI.create("http://service.example"));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			
			}

			@Override
			public void onFail() {
				System.out.println("DOWNLOAD JSON FAILED");
				// Only the login tab's submit button is re-enabled here, whichever tab started the
				// download.
				setEnableLoginButtons(true);
				
			}
			
		});

		ArrayList<IRequest> requestList = new ArrayList<IRequest>();
		
		DownloadFileRequest req1 = new DownloadFileRequest("post", "http://service.example:8080/Restourant/Table");
		req1.setParam("user", dm.getUsername());
		req1.setParam("pass", dm.getPassword());
		req1.setParam("cmd", "findAll");
		req1.setPath(dm.getDataDir());
		req1.setFilename("table.json");
		requestList.add(req1);
		
		DownloadFileRequest req2 = new DownloadFileRequest("post", "http://service.example:8080/Restourant/DishType");
		req2.setParam("user", dm.getUsername());
		req2.setParam("pass", dm.getPassword());
		req2.setParam("cmd", "findAll");
		req2.setPath(dm.getDataDir());
		req2.setFilename("dish_type.json");
		requestList.add(req2);
		
		DownloadFileRequest req3 = new DownloadFileRequest("post", "http://service.example:8080/Restourant/Dish");
		req3.setParam("user", dm.getUsername());
		req3.setParam("pass", dm.getPassword());
		req3.setParam("cmd", "findAll");
		req3.setPath(dm.getDataDir());
		req3.setFilename("dish.json");
		requestList.add(req3);
		
		DownloadFileRequest req4 = new DownloadFileRequest("post", "http://service.example:8080/Restourant/Setting");
		req4.setParam("user", dm.getUsername());
		req4.setParam("pass", dm.getPassword());
		req4.setParam("cmd", "findAll");
		req4.setPath(dm.getDataDir());
		req4.setFilename("setting.json");
		requestList.add(req4);
		
		try {
			// execute takes the task class rather than an instance and declares the reflective
			// InstantiationException and IllegalAccessException; both are only printed.
			requestManager.execute(DownloadFileTask.class, requestList);
		} catch (InstantiationException e) {
			e.printStackTrace(); 
		} catch (IllegalAccessException e) {
			e.printStackTrace(); 
		}
	}
	
}
