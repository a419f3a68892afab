package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.MediaStatus;

import java.sql.SQLException;
import java.util.List;

/**
 * Database interactions for the {@link MediaStatus} table
 */
public class DbMediaStatus {


    private transient DatabaseHelper databaseHelper;

    private Context context;

    /**
     * Creates a new DbMediaStatus
     *
     * @param context the context
     */
    public DbMediaStatus(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Insert a single {@link MediaStatus}
     * @param mediaStatus the media_status to insert
     */
    public void insert(MediaStatus mediaStatus)
    {
        databaseHelper.getMediaStatusDao().create(mediaStatus);
    }

    /**
     * Insert a list of{@link MediaStatus}
     * @param mediaStatus the list of media_status to insert
     */
    public void bulkInsert(List<MediaStatus> mediaStatus) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // All rows commit in one transaction; an exception from any create rolls back the whole
        // list, and an empty list commits nothing.
        sqLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < mediaStatus.size(); i++) {
                databaseHelper.getMediaStatusDao().create(mediaStatus.get(i));
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Get all {@link MediaStatus} entries
     * @return a list of all {@link MediaStatus} entries
     */
    public List<MediaStatus> getAll() {
        databaseHelper.getMediaStatusDao().queryForAll();
        return databaseHelper.getMediaStatusDao().queryForAll();
    }

    /**
     * Gets one {@link MediaStatus} by number
     *
     * @param mediaStatusNumber the media_status number
     * @return the media_status
     */
    public MediaStatus getOne(int mediaStatusNumber) {
        try {
            // First row with this number, or null when none exists or the query fails.
            return databaseHelper.getMediaStatusDao().queryBuilder().where().eq("no", mediaStatusNumber).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the table holds at least one row. Every row is loaded to decide this, and a
     * failing getAll throws instead of returning false.
     */
    public boolean checkIfMediaStautsAvailable() {
        List<MediaStatus> mediaStatuses = getAll();
        if(mediaStatuses.size() > 0){
            return true;
        }else{
            return false;
        }
    }
}
