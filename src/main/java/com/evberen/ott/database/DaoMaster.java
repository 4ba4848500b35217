package com.evberen.ott.database;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO entry point of the app's database. The schema has no entities yet, so there are no
 * tables or DAOs to register; sessions still give transactions on the opened database.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
    }

    @Override
    public AbstractDaoSession newSession() {
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return new AbstractDaoSession(db);
    }

    /**
     * Opens (creating it on first use) the named database file at SCHEMA_VERSION.
     */
    public static class DatabaseHelper extends DatabaseOpenHelper {

        public DatabaseHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
    }
}
