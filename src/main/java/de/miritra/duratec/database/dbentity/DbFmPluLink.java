package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.FmPluLink;
import de.miritra.duratec.entity.Plu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database interactions for the {@link FmPluLink} table
 */
public class DbFmPluLink {

    private transient DatabaseHelper databaseHelper;
    private Context context;

    /**
     * Creates a new DbFmPluLink
     * @param context the context
     */
    public DbFmPluLink(Context context)
    {
        this.context     = context;
        databaseHelper   = DatabaseHelper.getInstance(context);
    }

    /**
     * Bulk insert for {@link FmPluLink}s
     * @param items list of {@link FmPluLink}s
     */
    public void bulkInsert(List<FmPluLink> items)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // All links commit together or, if any create throws, none do; an empty list commits
        // nothing.
        sqLiteDatabase.beginTransaction();
        try
        {
            for (int i = 0; i < items.size(); i++)
            {
                databaseHelper.getFmPluLinkDao().create(items.get(i));
            }
            sqLiteDatabase.setTransactionSuccessful();
        }
        finally
        {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Gets all {@link Plu}s linked to a menu group
     * @param gruppe_no  the group number
     * @param gruppe_index the group index
     * @return a list of {@link Plu}
     */
    public List<Plu> getAllPluForMenu(int gruppe_no, int gruppe_index)
    {
        try {
            // A link must match both the group number and the group index.
            List<FmPluLink> fmPluLinks = databaseHelper.getFmPluLinkDao().queryBuilder().where().eq("grpno", gruppe_no).and().eq("grpindex", gruppe_index).query();
            DbPlu dbPlu = new DbPlu(context);
            List<Plu> plus = new ArrayList<>();
            // One PLU lookup per link. Links whose PLU does not exist are skipped, so the result
            // can be shorter than the link list; it keeps the link order.
            for(int i = 0; i < fmPluLinks.size(); i++){
                Plu plu = dbPlu.getOne(fmPluLinks.get(i).getPluno());
                if(plu != null){
                    plus.add(plu);
                }
            }
            return plus;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null only when the link query fails; no links gives an empty list.
        return null;
    }

}
