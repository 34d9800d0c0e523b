/*
 * Holds the font names and "#rrggbb" color strings used for styling; Main turns the colors into
 * Color objects with Color.decode and passes the font names to new Font.
 */
package net.lanrelor.restaurant;

/**
 * Declared abstract so it cannot be instantiated; it has no members other than public constants.
 */
public abstract class Theme {
	// font face
	public final static String FONT_STYLE = "Verdana";
	public final static String FONT_STYLE2 = "Courier";
	
	// menu color
	public final static String COLOR_MENU_LIGHT =  "#d9c4a6";
	public final static String COLOR_MENU_SHADOW = "#746145";
	public final static String COLOR_MENU =        "#c6a575";
	public final static String COLOR_MENU_SELECTED = "#c02126";
	public final static String COLOR_MENU_LIGHT2 = "#9b7847";
	
	public final static String COLOR_FONT_MENU =  "#ffffff";
	public final static String COLOR_FONT_MENU3 =  "#dddddd";
	public final static String COLOR_FONT_MENU4 =  "#222222";
	
	public final static String COLOR_FONT_MENU2 = "#9b7847";
	
	// other object color
	public final static String COLOR_FONT_NOTE = "#f00f00";
	
	// table color
	public final static String COLOR_TABLE =         "#ffffff";
	public final static String COLOR_TABLE_FULL =    "#e0d4a2";
	public final static String COLOR_TABLE_SEL =     "#333333";

	// various colors
	public final static String COLOR_ORDER1 = "#ffffff";
	public final static String COLOR_ORDER2 = "#ffffff";
	public final static String COLOR_ORDER = "#ffffff";
	public final static String COLOR_AREA = "#eeeeee";
	public final static String COLOR_BACKGROUND1 = "#ffffff";
	public final static String COLOR_DIALOG = "#eeeeee";
}
