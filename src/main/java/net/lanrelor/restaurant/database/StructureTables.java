/*
 * Holds string constants that name SQL tables and columns, which queries join into SQL text; each
 * nested class groups one table's name, its key column and its other columns.
 */
package net.lanrelor.restaurant.database;

public final class StructureTables {
	public static abstract class OrderTable {
		/**
		 * The name carries its own single quotes, so it is pasted into SQL as a quoted token
		 * rather than the bare word Order, which is an SQL keyword.
		 */
		public static final String TABLE_NAME = "'Order'";
		public static final String _ID = "ID";
		
		public static final String COLUMN_NAME_ID_ORDER = "idOrder";
		public static final String COLUMN_NAME_ID_USER = "idUser";
		public static final String COLUMN_NAME_ID_TYPE_DISH = "idTypeDish";
		public static final String COLUMN_NAME_ID_DISH = "idDish";
		public static final String COLUMN_NAME_ID_SLOT = "idSlot";
		public static final String COLUMN_NAME_QUANTITY = "quantity";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_NOTE = "note";
		public static final String COLUMN_NAME_PRICE = "price";
		public static final String COLUMN_NAME_STATUS = "status";
		
		/**
		 * BillDialog reads this key from each row that its SELECT * on the order table returns.
		 */
		public static final String COLUMN_NAME_NAME_DISH = "name_dish";
	}
	
	public static abstract class SlotTable {
		public static final String TABLE_NAME = "'Slot'";
		public static final String _ID = "ID";
		
		public static final String COLUMN_NAME_STATE = "state";
	}
	
	
}
