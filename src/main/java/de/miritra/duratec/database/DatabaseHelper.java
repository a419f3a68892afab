/*
 * Manages the app's SQLite database through ORMLite. One shared helper opens the database with the
 * name and schema version taken from Android resources. It creates every entity table when the
 * database is first made and applies ALTER TABLE migrations step by step on upgrade. Callers get
 * one RuntimeExceptionDao per entity from getters that build it on first use and cache it in a
 * field. Bulk methods empty either the receipt working tables or all tables. Building the helper
 * also raises the autoincrement sequences of the two addition tables so that new ids there start
 * above 10000000.
 */
package de.miritra.duratec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.TableUtils;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.FmPluLink;
import de.miritra.duratec.entity.Frenchmenu;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.ModifierSelected;
import de.miritra.duratec.entity.ModifierSelectedTime;
import de.miritra.duratec.entity.ModifierTime;
import de.miritra.duratec.entity.Ogc;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.PluLink;
import de.miritra.duratec.entity.PluName;
import de.miritra.duratec.entity.PluSelWinLink;
import de.miritra.duratec.entity.Price;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.entity.SelWinPluLink;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Each DAO field starts null and is filled by its getter on first use. If creating the DAO
	 * failed, the field stays null and the getter returns null.
	 */
	private RuntimeExceptionDao<Discount, Object> discountDao = null;
	private RuntimeExceptionDao<FmPluLink, Object> fmPluLinkDao = null;
	private RuntimeExceptionDao<Frenchmenu, Object> frenchmenuDao = null;
	private RuntimeExceptionDao<Modifier, Object> modifierDao = null;
	private RuntimeExceptionDao<ModifierTime, Object> modifierTimeDao = null;
	private RuntimeExceptionDao<ModifierSelected, Object> modifierSelectedDao = null;
	private RuntimeExceptionDao<ModifierSelectedTime, Object> modifierSelectedTimeDao = null;
	private RuntimeExceptionDao<Ogc, Object> ogcDao = null;
	private RuntimeExceptionDao<Plu, Object> pluDao = null;
	private RuntimeExceptionDao<PluSelWinLink, Object> pluSelWinLinkDao = null;
	private RuntimeExceptionDao<Receipt, Object> receiptDao = null;
	private RuntimeExceptionDao<ReceiptAddition, Object> receiptAdditionDao = null;
	private RuntimeExceptionDao<ReceiptFmGroup, Object> receiptFmGroupDao = null;
	private RuntimeExceptionDao<ReceiptFmGroupAddition, Object> receiptFmGroupAdditionDao = null;
	private RuntimeExceptionDao<SelWin, Object> selWinDao = null;
	private RuntimeExceptionDao<SelWinPluLink, Object> selWinPluLinkDao = null;
	private RuntimeExceptionDao<MediaStatus, Object> mediaStatusDao = null;
	private RuntimeExceptionDao<Price, Object> priceDao = null;
	private RuntimeExceptionDao<PluLink, Object> pluLinkDao = null;
	private RuntimeExceptionDao<PluName, Object> pluNameDao = null;

	private Context mContext;
	/**
	 * Holds the single shared helper that getInstance creates on its first call and returns on
	 * every call after that.
	 */
	private static DatabaseHelper mInstance = null;

	/**
	 * The name and version passed to super decide whether onCreate or onUpgrade runs. mContext is
	 * assigned before adjustAutoIncrementIds opens a connection, because opening the database can
	 * run onUpgrade, and its version-10 step reads mContext.
	 */
	protected DatabaseHelper(Context context) {
		super(context, context.getResources().getString(R.string.DATABASE_NAME), null,
				context.getResources().getInteger(R.integer.DATABASE_VERSION));
		mContext = context;
		adjustAutoIncrementIds();
	}

	public static DatabaseHelper getInstance(Context ctx) {
		if (mInstance == null) {
			// Uses the application context, so the long-lived instance is bound to the app rather
			// than to the calling component's lifetime.
			mInstance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Discount.class);
			TableUtils.createTable(connectionSource, FmPluLink.class);
			TableUtils.createTable(connectionSource, Frenchmenu.class);
			TableUtils.createTable(connectionSource, Modifier.class);
			TableUtils.createTable(connectionSource, ModifierSelected.class);
			TableUtils.createTable(connectionSource, Ogc.class);
			TableUtils.createTable(connectionSource, Plu.class);
			TableUtils.createTable(connectionSource, PluSelWinLink.class);
			TableUtils.createTable(connectionSource, Receipt.class);
			TableUtils.createTable(connectionSource, ReceiptAddition.class);
			TableUtils.createTable(connectionSource, ReceiptFmGroup.class);
			TableUtils.createTable(connectionSource, ReceiptFmGroupAddition.class);
			TableUtils.createTable(connectionSource, SelWin.class);
			TableUtils.createTable(connectionSource, SelWinPluLink.class);
			TableUtils.createTable(connectionSource, MediaStatus.class);
			TableUtils.createTable(connectionSource, Price.class);
			TableUtils.createTable(connectionSource, ModifierTime.class);
			TableUtils.createTable(connectionSource, ModifierSelectedTime.class);
			TableUtils.createTable(connectionSource, PluLink.class);
			TableUtils.createTable(connectionSource, PluName.class);
		} catch (android.database.SQLException e) {
			throw new RuntimeException(e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Only exact version 1 takes this block. It has its own catch, so a failure such as an
			// already existing column is printed and the remaining steps still run.
			if (oldVersion == 1) {
				try {
					TableUtils.createTableIfNotExists(connectionSource, ModifierTime.class);
					TableUtils.createTableIfNotExists(connectionSource, ModifierSelectedTime.class);
					database.execSQL("ALTER TABLE `modifier` ADD COLUMN pos INTEGER;");
					database.execSQL("ALTER TABLE `modifierselected` ADD COLUMN pos INTEGER;");
				} catch (android.database.SQLException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			// Covers versions 1 and 2. It uses createTable rather than createTableIfNotExists, so
			// an existing PluLink table makes the whole upgrade throw.
			if (oldVersion < 3) {
				TableUtils.createTable(connectionSource, PluLink.class);
			}
			
			if(oldVersion < 4) {
				database.execSQL("ALTER TABLE `receipt` ADD COLUMN delfactor INTEGER;");
				database.execSQL("ALTER TABLE `mediastatus` ADD COLUMN slimit TEXT;");
			}
			
			// Adds the modifier columns to both modifier and modifierselected, so the two tables
			// keep matching column sets. It also creates the PluName table.
			if(oldVersion < 5) {
				database.execSQL("ALTER TABLE `modifier` ADD COLUMN linkname INTEGER;");
				database.execSQL("ALTER TABLE `modifier` ADD COLUMN notwith TEXT;");
				database.execSQL("ALTER TABLE `modifier` ADD COLUMN suspend TEXT;");
				
				database.execSQL("ALTER TABLE `modifierselected` ADD COLUMN linkname INTEGER;");
				database.execSQL("ALTER TABLE `modifierselected` ADD COLUMN notwith TEXT;");
				database.execSQL("ALTER TABLE `modifierselected` ADD COLUMN suspend TEXT;");
				
				database.execSQL("ALTER TABLE `modifier` ADD COLUMN factor REAL;");
				database.execSQL("ALTER TABLE `modifierselected` ADD COLUMN factor REAL;");
				
				database.execSQL("ALTER TABLE `plu` ADD COLUMN addpricetomenu INTEGER;");
				
				TableUtils.createTable(connectionSource, PluName.class);
			}
			
			if(oldVersion < 7) {
				// Changes for SelWin class
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN select_count INTEGER;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN factor_allowed BOOLEAN;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN show_price BOOLEAN;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN price_level INTEGER;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN zero_price BOOLEAN;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN condiment INTEGER;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN select_compulsion INTEGER;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN keep_open BOOLEAN;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN name_level INTEGER;");
				database.execSQL("ALTER TABLE `selwin` ADD COLUMN auto_close BOOLEAN;");
				
				// Changes for MediaStatus class
				database.execSQL("ALTER TABLE `mediastatus` ADD COLUMN partial_payment_allowed INTEGER;");
				database.execSQL("ALTER TABLE `mediastatus` ADD COLUMN eft_media INTEGER;");
				database.execSQL("ALTER TABLE `mediastatus` ADD COLUMN script_payment_context TEXT;");
				database.execSQL("ALTER TABLE `mediastatus` ADD COLUMN script_payment_media TEXT;");
				database.execSQL("ALTER TABLE `mediastatus` ADD COLUMN change_possible BOOLEAN;");
			}
			
			// Only this statement is guarded. If it fails with an Android SQLException, for
			// instance because the column is already there, the error is printed and the version 9
			// and 10 steps still run.
			if(oldVersion < 8) {
				try {
					database.execSQL("ALTER TABLE `receiptaddition` ADD COLUMN selwinno INTEGER;");
				} catch (android.database.SQLException e) {
					e.printStackTrace();
				}
			}
			
			if(oldVersion < 9) {
				database.execSQL("ALTER TABLE `receiptfmgroupaddition` ADD COLUMN selwinno INTEGER;");
			}
			
			// Besides the new ogc column, this step resets the stored selected and move GC numbers
			// to 0 in shared preferences, so no previously saved number outlives the upgrade.
			if(oldVersion < 10) {
				database.execSQL("ALTER TABLE `ogc` ADD COLUMN `opnoex` TEXT;");
				
				SharedPreferencesManager spm = new SharedPreferencesManager(mContext);
				spm.saveSelectedGCNo(0L);
				spm.saveMoveGCNo(0L);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes every row of the Ogc table but keeps the table itself. A failure is rethrown as a
	 * RuntimeException.
	 */
	public void clearOgcs() {
		try {
			TableUtils.clearTable(getConnectionSource(), Ogc.class);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empties the table mapped by the given entity class. A failure, for example a class whose
	 * table does not exist, is rethrown unchecked.
	 */
	public void clearTable(Class<?> clazz) {
		try {
			TableUtils.clearTable(getConnectionSource(), clazz);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empties the five tables that hold receipt data and the selected modifiers. Each table is
	 * cleared by its own call, so a failure partway through leaves the earlier tables emptied and
	 * throws for the rest.
	 */
	public void clearTableReceiptCache() {
		clearTable(Receipt.class);
		clearTable(ReceiptAddition.class);
		clearTable(ReceiptFmGroup.class);
		clearTable(ReceiptFmGroupAddition.class);
		clearTable(ModifierSelected.class);
	}

	/**
	 * Empties every entity table. The four modifier tables are created first if missing, so
	 * clearing them cannot fail for an absent table. The first SQLException is only printed, and
	 * the tables after it stay untouched.
	 */
	public void clearAllTables() {
		try {
			TableUtils.clearTable(getConnectionSource(), Discount.class);
			TableUtils.clearTable(getConnectionSource(), FmPluLink.class);
			TableUtils.clearTable(getConnectionSource(), Frenchmenu.class);
			TableUtils.createTableIfNotExists(getConnectionSource(), Modifier.class);
			TableUtils.clearTable(getConnectionSource(), Modifier.class);
			TableUtils.createTableIfNotExists(getConnectionSource(), ModifierSelected.class);
			TableUtils.clearTable(getConnectionSource(), ModifierSelected.class);
			TableUtils.clearTable(getConnectionSource(), Ogc.class);
			TableUtils.clearTable(getConnectionSource(), Plu.class);
			TableUtils.clearTable(getConnectionSource(), PluSelWinLink.class);
			TableUtils.clearTable(getConnectionSource(), Receipt.class);
			TableUtils.clearTable(getConnectionSource(), ReceiptAddition.class);
			TableUtils.clearTable(getConnectionSource(), ReceiptFmGroup.class);
			TableUtils.clearTable(getConnectionSource(), ReceiptFmGroupAddition.class);
			TableUtils.clearTable(getConnectionSource(), SelWin.class);
			TableUtils.clearTable(getConnectionSource(), SelWinPluLink.class);
			TableUtils.clearTable(getConnectionSource(), MediaStatus.class);
			TableUtils.clearTable(getConnectionSource(), Price.class);
			TableUtils.clearTable(getConnectionSource(), PluLink.class);
			TableUtils.clearTable(getConnectionSource(), PluName.class);
			
			TableUtils.createTableIfNotExists(getConnectionSource(), ModifierTime.class);
			TableUtils.clearTable(getConnectionSource(), ModifierTime.class);
			TableUtils.createTableIfNotExists(getConnectionSource(), ModifierSelectedTime.class);
			TableUtils.clearTable(getConnectionSource(), ModifierSelectedTime.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All the DAO getters below follow this pattern. The DAO is created once over the helper's
	 * connection source and reused. If creation fails, the error is printed and null is returned,
	 * and the next call tries again.
	 */
	public RuntimeExceptionDao<Discount, Object> getDiscountDao() {
		if (discountDao == null) {
			try {
				discountDao = RuntimeExceptionDao.createDao(getConnectionSource(), Discount.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return discountDao;
	}

	public RuntimeExceptionDao<FmPluLink, Object> getFmPluLinkDao() {
		if (fmPluLinkDao == null) {
			try {
				fmPluLinkDao = RuntimeExceptionDao.createDao(getConnectionSource(), FmPluLink.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return fmPluLinkDao;
	}

	public RuntimeExceptionDao<Frenchmenu, Object> getFrenchmenuDao() {
		if (frenchmenuDao == null) {
			try {
				frenchmenuDao = RuntimeExceptionDao.createDao(getConnectionSource(), Frenchmenu.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return frenchmenuDao;
	}

	public RuntimeExceptionDao<Modifier, Object> getModifierDao() {
		if (modifierDao == null) {
			try {
				modifierDao = RuntimeExceptionDao.createDao(getConnectionSource(), Modifier.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return modifierDao;
	}
	
	/**
	 * The time tables were added by a migration step; onCreate and clearAllTables also create
	 * them, so this DAO finds its table on either path.
	 */
	public RuntimeExceptionDao<ModifierTime, Object> getModifierTimeDao() {
		if (modifierTimeDao == null) {
			try {
				modifierTimeDao = RuntimeExceptionDao.createDao(getConnectionSource(), ModifierTime.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return modifierTimeDao;
	}

	public RuntimeExceptionDao<ModifierSelectedTime, Object> getModifierSelectedTimeDao() {
		if (modifierSelectedTimeDao == null) {
			try {
				modifierSelectedTimeDao = RuntimeExceptionDao.createDao(getConnectionSource(), ModifierSelectedTime.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return modifierSelectedTimeDao;
	}
	
	public RuntimeExceptionDao<ModifierSelected, Object> getModifierSelectedDao() {
		if (modifierSelectedDao == null) {
			try {
				modifierSelectedDao = RuntimeExceptionDao.createDao(getConnectionSource(), ModifierSelected.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return modifierSelectedDao;
	}

	public RuntimeExceptionDao<Ogc, Object> getOgcDao() {
		if (ogcDao == null) {
			try {
				ogcDao = RuntimeExceptionDao.createDao(getConnectionSource(), Ogc.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ogcDao;
	}

	public RuntimeExceptionDao<Plu, Object> getPluDao() {
		if (pluDao == null) {
			try {
				pluDao = RuntimeExceptionDao.createDao(getConnectionSource(), Plu.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return pluDao;
	}

	public RuntimeExceptionDao<PluSelWinLink, Object> getPluSelWinLinkDao() {
		if (pluSelWinLinkDao == null) {
			try {
				pluSelWinLinkDao = RuntimeExceptionDao.createDao(getConnectionSource(), PluSelWinLink.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return pluSelWinLinkDao;
	}

	public RuntimeExceptionDao<Receipt, Object> getReceiptDao() {
		if (receiptDao == null) {
			try {
				receiptDao = RuntimeExceptionDao.createDao(getConnectionSource(), Receipt.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return receiptDao;
	}

	public RuntimeExceptionDao<ReceiptAddition, Object> getReceiptAdditionDao() {
		if (receiptAdditionDao == null) {
			try {
				receiptAdditionDao = RuntimeExceptionDao.createDao(getConnectionSource(), ReceiptAddition.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return receiptAdditionDao;
	}

	public RuntimeExceptionDao<ReceiptFmGroup, Object> getReceiptFmGroupDao() {
		if (receiptFmGroupDao == null) {
			try {
				receiptFmGroupDao = RuntimeExceptionDao.createDao(getConnectionSource(), ReceiptFmGroup.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return receiptFmGroupDao;
	}

	public RuntimeExceptionDao<ReceiptFmGroupAddition, Object> getReceiptFmGroupAdditionDao() {
		if (receiptFmGroupAdditionDao == null) {
			try {
				// The DAO is built the same way as the others; only the call is split across two
				// lines.
				receiptFmGroupAdditionDao = RuntimeExceptionDao.createDao(getConnectionSource(),
						ReceiptFmGroupAddition.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return receiptFmGroupAdditionDao;
	}

	public RuntimeExceptionDao<SelWin, Object> getSelWinDao() {
		if (selWinDao == null) {
			try {
				selWinDao = RuntimeExceptionDao.createDao(getConnectionSource(), SelWin.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return selWinDao;
	}

	public RuntimeExceptionDao<SelWinPluLink, Object> getSelWinPluLinkDao() {
		if (selWinPluLinkDao == null) {
			try {
				selWinPluLinkDao = RuntimeExceptionDao.createDao(getConnectionSource(), SelWinPluLink.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return selWinPluLinkDao;
	}

	public RuntimeExceptionDao<MediaStatus, Object> getMediaStatusDao() {
		if (mediaStatusDao == null) {
			try {
				mediaStatusDao = RuntimeExceptionDao.createDao(getConnectionSource(), MediaStatus.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mediaStatusDao;
	}

	public RuntimeExceptionDao<Price, Object> getPriceDao() {
		if (priceDao == null) {
			try {
				priceDao = RuntimeExceptionDao.createDao(getConnectionSource(), Price.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return priceDao;
	}
	
	/**
	 * The PluLink table is made by onCreate or by the upgrade from versions below 3, so this DAO
	 * depends on one of those having run.
	 */
	public RuntimeExceptionDao<PluLink, Object> getPluLinkDao() {
		if (pluLinkDao == null) {
			try {
				pluLinkDao = RuntimeExceptionDao.createDao(getConnectionSource(), PluLink.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return pluLinkDao;
	}
	
	/**
	 * This is the last cached getter. The PluName table comes from onCreate or from the step for
	 * versions below 5.
	 */
	public RuntimeExceptionDao<PluName, Object> getPluNameDao() {
		if (pluNameDao == null) {
			try {
				pluNameDao = RuntimeExceptionDao.createDao(getConnectionSource(), PluName.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return pluNameDao;
	}

	/**
	 * Reads the sqlite_sequence rows for receiptaddition and receiptfmgroupaddition. SQLite keeps
	 * the last AUTOINCREMENT value for each table there and gives the next row an id above it.
	 * Setting seq to 10000000 therefore makes the next id 10000001 when existing rows are lower.
	 * Errors are only printed, so building the helper never fails here.
	 */
	private void adjustAutoIncrementIds() {

		// Raise the autoincrement sequences of the addition tables to at least 10000000.
		DatabaseConnection connection = null;
		CompiledStatement statement = null;
		try {
			// Opening the read-write connection goes through the open helper, so the schema is
			// created or upgraded before the sequence table is read.
			connection = getConnectionSource().getReadWriteConnection();
			try {
				statement = connection
						.compileStatement(
								"SELECT name, seq FROM sqlite_sequence WHERE name in ('receiptaddition', 'receiptfmgroupaddition')",
								StatementBuilder.StatementType.SELECT, null, -1);
				// The null argument passes no object cache, since the result is read as raw
				// columns rather than mapped to entities.
				DatabaseResults results = statement.runQuery(null);
				// first() is false for an empty result, so the loop is skipped and both sequences
				// stay 0.
				boolean hasNext = results.first();
				long receiptAdditionSeq = 0;
				long receiptFmGroupAdditionSeq = 0;
				while (hasNext) {
					// Column 0 is name and column 1 is seq, in the order the SELECT lists them.
					String table = results.getString(0);
					if (table.equals("receiptaddition")) {
						receiptAdditionSeq = results.getLong(1);
					} else if (table.equals("receiptfmgroupaddition")) {
						receiptFmGroupAdditionSeq = results.getLong(1);
					}
					hasNext = results.next();
				}
				// When no row was found the value is still 0, so a row is inserted. For example, a
				// stored seq of 523 is raised to 10000000, while 10000500 is left as it is.
				if (receiptAdditionSeq == 0) {
					connection.insert("INSERT INTO sqlite_sequence (name, seq) VALUES ('receiptaddition', 10000000)",
							null, null, null);
				} else if (receiptAdditionSeq < 10000000) {
					connection.update("update sqlite_sequence set seq=10000000 where name = 'receiptaddition'", null,
							null);
				}

				// The same rule is applied to the second table on its own, so one table can be
				// inserted while the other is updated or left alone.
				if (receiptFmGroupAdditionSeq == 0) {
					connection.insert(
							"INSERT INTO sqlite_sequence (name, seq) VALUES ('receiptfmgroupaddition', 10000000)",
							null, null, null);
				} else if (receiptFmGroupAdditionSeq < 10000000) {
					connection.update("update sqlite_sequence set seq=10000000 where name = 'receiptfmgroupaddition'",
							null, null);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// The statement is closed in the inner finally, before the outer finally releases
				// the connection it was compiled on.
				if (statement != null)
					statement.closeQuietly();
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} finally {
			// The connection is returned to the connection source even when the query or an update
			// failed. A failure while releasing it is printed as well and not thrown.
			try {
				if (connection != null)
					getConnectionSource().releaseConnection(connection);
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
	}
}
