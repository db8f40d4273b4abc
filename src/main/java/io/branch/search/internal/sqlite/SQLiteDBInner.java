/*
 * Room database at schema version 21 that declares the tables for sessions, shortcuts, app
 * launches, links, app info, network records, search events, unified entities, screens and config.
 * Code reaches these tables through the abstract DAO accessors, which Room implements.
 */
package io.branch.search.internal.sqlite;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import io.branch.search.AppInfoDao;
import io.branch.search.AppInfoRecord;
import io.branch.search.AppLaunchEvent;
import io.branch.search.ConfigRecord;
import io.branch.search.EventDao;
import io.branch.search.LinkDao;
import io.branch.search.LinkRecord;
import io.branch.search.NetworkDao;
import io.branch.search.NetworkRecord;
import io.branch.search.ScreenRecord;
import io.branch.search.SearchEvent;
import io.branch.search.SessionDao;
import io.branch.search.SessionEventDao;
import io.branch.search.SessionRecord;
import io.branch.search.ShortcutItem;
import io.branch.search.UnifiedEntity;

/**
 * Room database (schema version 21) for the local session, event, link, app info and network data.
 */
@Database(entities = {
        SessionRecord.class,
        ShortcutItem.class,
        AppLaunchEvent.class,
        LinkRecord.class,
        AppInfoRecord.class,
        NetworkRecord.class,
        SearchEvent.class,
        UnifiedEntity.class,
        ScreenRecord.class,
        ConfigRecord.class
}, version = 21, exportSchema = false)
public abstract class SQLiteDBInner extends RoomDatabase {
    // Each accessor returns the DAO for its group of tables; any schema change to a listed entity
    // needs a higher version number and a matching migration.
    public abstract SessionDao sessionDao();
    public abstract EventDao eventDao();
    public abstract SessionEventDao sessionEventDao();
    public abstract LinkDao linkDao();
    public abstract AppInfoDao appInfoDao();
    public abstract NetworkDao networkDao();
}
