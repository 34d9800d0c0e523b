/*
 * Resolves user-facing text by identifier, using reflection on its own constants and preferring a
 * version for the default locale's language. getText reads the default Locale once and upper-cases
 * its language code into a prefix. It then looks for a static field named prefix, underscore,
 * identifier. If that field is missing, it falls back to the unprefixed field, and failing that
 * returns the identifier itself. Locale and prefix are cached on the first call, so a later change
 * of default Locale has no effect. Only the IT prefix has its own constants, so every other
 * language gets the unprefixed English set.
 */
package net.lanrelor.restaurant;

import java.util.Locale;

public class i18n {
	
	// Your variables will be used only IF there are no variable with LANG_ (your Locale) preample,
	// where LANG is the upper-cased language of the default Locale
	// (Example: IT, EN etc.)

	// ------------------ IT -----------------------

	private static final String IT_LBL_APP = "Restaurant";
	/**
	 * IT_ constants are only reached when the default language is Italian: getText("LBL_SAVE")
	 * reads IT_LBL_SAVE and returns Salva.
	 */
	private static final String IT_LBL_FILE = "File";
	private static final String IT_LBL_HELP = "Aiuto";	
	private static final String IT_LBL_EXIT = "Esci";
	private static final String IT_LBL_GUIDE = "Guida all'uso";
	private static final String IT_LBL_SITE = "Vai al sito";
	private static final String IT_LBL_MANAGE = "Gestione";
	private static final String IT_LBL_TABLE = "Tavoli";
	private static final String IT_LBL_MENU = "Menu";
	private static final String IT_LBL_GRAPH = "Grafici";	
	private static final String IT_LBL_DISH_TYPE = "Tipi di Piatto";
	private static final String IT_LBL_DISH = "Piatti";
	private static final String IT_LBL_ORDER = "Ordine";
	private static final String IT_LBL_BILL = "Scontrino";
	private static final String IT_LBL_OK = "Ok";
	private static final String IT_LBL_ADD = "Aggiungi";
	private static final String IT_LBL_SAVE = "Salva";
	private static final String IT_LBL_CANCEL = "Annulla";
	private static final String IT_LBL_DELETE = "Elimina";	
	private static final String IT_LBL_FORM_NAME = "Nome";
	private static final String IT_LBL_FORM_NAME_NUM = "Numero Tavolo";
	private static final String IT_LBL_FORM_DESCR = "Descrizione";
	private static final String IT_LBL_FORM_TABLE_NUM = "Numero Posti";
	private static final String IT_LBL_FORM_DISH_TYPE = "Tipo";
	private static final String IT_LBL_FORM_DISH_THUMB = "Icona";
	private static final String IT_LBL_FORM_DISH_PRICE = "Prezzo";
	private static final String IT_LBL_FORM_DISH_IMAGE = "Immagine";
	private static final String IT_LBL_FORM_ORDER_QUANTITY = "Quantita'";
	private static final String IT_LBL_FORM_ORDER_NOTE = "Note";	
	private static final String IT_LBL_FILE_IMAGES = "File di immagini";
	private static final String IT_LBL_FILE_BROWSER_IMAGE = "Scegli immagine";	
	private static final String IT_LBL_VARIE = "Varie";
	private static final String IT_LBL_ADD_VARIE = "Aggiungi Varie";
	private static final String IT_LBL_ALL_DISH = "Tutti";
	private static final String IT_LBL_ACCOUNT = "Account";
	private static final String IT_LBL_LOGIN = "Accesso";
	private static final String IT_LBL_LOGIN_OK = "Accedi";
	private static final String IT_LBL_LOGIN_SIGN = "Registrati";
	private static final String IT_LBL_LOGIN_REG = "Registrazione";
	private static final String IT_LBL_FORM_USER = "Username";
	private static final String IT_LBL_FORM_PASS = "Password";
	private static final String IT_LBL_FORM_EMAIL = "Email";
	private static final String IT_LBL_FORM_ADDRESS = "Indirizzo";
	private static final String IT_LBL_POS = "Posti";
	private static final String IT_LBL_TOT = "Tot";
	private static final String IT_LBL_QTY = "Qta'";
	private static final String IT_LBL_PZ = "Pz";
	private static final String IT_LBL_FULLSCREEN = "Fullscreen on/off";
	private static final String IT_LBL_SEL_TABLE = "Tavolo selezionato";
	private static final String IT_LBL_NO_TABLE = "Nessuno";
	private static final String IT_LBL_WARNING = "Attenzione";
	private static final String IT_LBL_SERVER_PORT = "La cassa non puo' funzionare, la porta 8283 e' gia' utilizzata!";	
	private static final String IT_LBL_CLOSE_ORDER = "Chiudi Ordine";
	private static final String IT_LBL_CANCEL_ORDER = "Cancella Ordine";
	
	/**
	 * ASK_ entries hold question texts and are resolved the same way as the LBL_ entries, with the
	 * IT_ version chosen first.
	 */
	private static final String IT_ASK_CLOSE_ORDER = "Vuoi chiudere l'ordine per il tavolo selezionato?";
	private static final String IT_ASK_CANCEL_ORDER = "Vuoi cancellare l'ordine per il tavolo selezionato? Ogni dato verra perso.";
	private static final String IT_ASK_CHOICE_ORDER = "Stai liberando un tavolo con un ordine?";
	private static final String IT_ASK_TABLE_SELECTION = "Ordine non salvato, selezionare prima un tavolo.";
	private static final String IT_ASK_NEW_VERSION = "E' disponibile una nuova versione del software sul sito, vuoi scaricarla?";
	
	/**
	 * Has no IT_ twin, so getText("LBL_VERSION") reaches it through the fallback in every locale.
	 */
	private static final String LBL_VERSION = "0.1.3.1";
	/**
	 * Unprefixed block is the fallback for any identifier without a prefixed match, which means
	 * every lookup when the language is, for example, EN or DE.
	 */
	private static final String LBL_APP = "Restaurant";
	private static final String LBL_FILE = "File";
	private static final String LBL_HELP = "Help";	
	private static final String LBL_EXIT = "Exit";
	private static final String LBL_GUIDE = "How to use";
	private static final String LBL_SITE = "Go to site";
	private static final String LBL_MANAGE = "Manage";
	private static final String LBL_TABLE = "Tables";
	private static final String LBL_MENU = "Menu";
	private static final String LBL_GRAPH = "Charts";	
	private static final String LBL_DISH_TYPE = "Dish's types";
	private static final String LBL_DISH = "Dishes";
	private static final String LBL_ORDER = "Order";	
	private static final String LBL_BILL = "Bill";
	private static final String LBL_OK = "Ok";
	private static final String LBL_ADD = "Add";
	private static final String LBL_SAVE = "Save";
	private static final String LBL_CANCEL = "Cancel";
	private static final String LBL_DELETE = "Delete";	
	private static final String LBL_FORM_NAME = "Name";
	private static final String LBL_FORM_NAME_NUM = "Table number";
	private static final String LBL_FORM_DESCR = "Description";
	private static final String LBL_FORM_TABLE_NUM = "Seats number";
	private static final String LBL_FORM_DISH_TYPE = "Type";
	private static final String LBL_FORM_DISH_THUMB = "Icon";
	private static final String LBL_FORM_DISH_PRICE = "Price";
	private static final String LBL_FORM_DISH_IMAGE = "Picture";	
	private static final String LBL_FORM_ORDER_QUANTITY = "Quantity";
	private static final String LBL_FORM_ORDER_NOTE = "Note";
	private static final String LBL_FILE_IMAGES = "Pictures file";
	private static final String LBL_FILE_BROWSER_IMAGE = "Choose a picture";
	private static final String LBL_VARIE = "Miscellaneous";
	private static final String LBL_ADD_VARIE = "Add miscellaneous";
	private static final String LBL_ALL_DISH = "All";
	private static final String LBL_ACCOUNT = "Account";
	private static final String LBL_LOGIN = "Login";
	private static final String LBL_LOGIN_OK = "Login";
	private static final String LBL_LOGIN_SIGN = "Sign in";
	private static final String LBL_LOGIN_REG = "Sign in";
	private static final String LBL_FORM_USER = "Username";
	private static final String LBL_FORM_PASS = "Password";
	private static final String LBL_FORM_EMAIL = "Email";
	private static final String LBL_FORM_ADDRESS = "Address";
	private static final String LBL_POS = "Seats";
	private static final String LBL_TOT = "Tot";
	private static final String LBL_QTY = "Qty";
	private static final String LBL_PZ = "Pc";
	private static final String LBL_FULLSCREEN = "Fullscreen on/off";
	private static final String LBL_SEL_TABLE = "Table selected";
	private static final String LBL_NO_TABLE = "Nothing";
	private static final String LBL_WARNING = "Warning";
	private static final String LBL_SERVER_PORT = "Cash recorder can't works, port 8283 already used!";
	private static final String LBL_CLOSE_ORDER = "Close Order";
	private static final String LBL_CANCEL_ORDER = "Cancel Order";
	
	private static final String ASK_CLOSE_ORDER = "Do you want to close order for the table selected?";
	private static final String ASK_CANCEL_ORDER = "Do you want to cancel order for the table selected? Any data will be lost.";
	private static final String ASK_CHOICE_ORDER = "Are you releasing a table with an order?";
	private static final String ASK_TABLE_SELECTION = "Order not saved, first select a table.";
	private static final String ASK_NEW_VERSION = "A new version is available on the site, do you want download it?";
	
	/**
	 * Null means not yet initialised; getText sets it on its first call and never resets it.
	 */
	private static Locale currentLocale = null;
	/**
	 * Upper-cased language code used as the field-name prefix, for example IT.
	 */
	private static String lang;
	
	
	/**
	 * Catches every Exception from both lookups, falling through to the next step. This covers a
	 * missing field and also a field whose value is not a String. For example,
	 * getText("currentLocale") finds the Locale field, the cast throws ClassCastException, and the
	 * string "currentLocale" is returned.
	 */
	public static String getText(String id) {
		
		try {
			
			// One-time setup; the println reports the chosen prefix on standard output only on
			// this first call.
			if (currentLocale == null) {
				currentLocale = Locale.getDefault();
				// Locale language codes are lower case (it, en), so upper-casing them matches the
				// IT_ field prefix.
				lang = currentLocale.getLanguage().toUpperCase();
				System.out.println("LOCALE = " + lang);
			}			
										
			// For a static field, Field.get ignores its argument. Private fields are readable here
			// because the reflective call is made from inside this class.
			return (String) i18n.class.getDeclaredField(lang + "_" + id).get(String.class);

		} catch (Exception e1) {			
			try {
					// Reached when the prefixed field is missing or unreadable; tries the bare
					// identifier, which selects the unprefixed English text.
					return (String) i18n.class.getDeclaredField(id).get(String.class);
			} catch (Exception e) {
				// Last resort: the caller gets the raw key back, so an unknown identifier such as
				// LBL_UNKNOWN is returned unchanged as LBL_UNKNOWN.
				return id;
			}
			
		}
	}
}
