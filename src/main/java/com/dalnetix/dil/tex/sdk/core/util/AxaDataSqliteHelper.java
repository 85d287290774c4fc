/*
 * One helper instance, built on the application context, holds the buffer database. It creates the
 * tables listed in TABLES when the file is first made, and drops and recreates them all when
 * DATABASE_VERSION changes. It hands out a typed DAO for each table. A failure to create or drop a
 * table is logged and rethrown, so the database open fails instead of going on with missing
 * tables.
 */
package com.dalnetix.dil.tex.sdk.core.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalnetix.dil.tex.sdk.core.model.FixBattery;
import com.dalnetix.dil.tex.sdk.core.model.FixLocation;
import com.dalnetix.dil.tex.sdk.core.model.FixMotionComponent;
import com.dalnetix.dil.tex.sdk.core.model.FixObd2;
import com.dalnetix.dil.tex.sdk.core.model.FixTriggeredEvent;
import com.dalnetix.dil.tex.sdk.core.model.ProcessingQueue;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffer database of the readings waiting for upload, written by CollectorService and read by
 * UploaderService.
 */
public class AxaDataSqliteHelper extends OrmLiteSqliteOpenHelper {

	private static final Logger mLogger = LoggerFactory.getLogger(AxaDataSqliteHelper.class);

	private static final String DATABASE_NAME = "axa_data.db";
	/**
	 * Raising this value makes onUpgrade drop every buffered reading.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Both onCreate and onUpgrade walk this array, so a new stored type must be added here to get
	 * a table.
	 */
	private static final Class<?>[] TABLES = {
		FixLocation.class, FixMotionComponent.class, FixTriggeredEvent.class,
		FixObd2.class, FixBattery.class, ProcessingQueue.class
	};

	private static AxaDataSqliteHelper sInstance;

	// Singleton
	public synchronized static AxaDataSqliteHelper getInstance(final Context context) {

		if (sInstance == null) {

			// Only the application context is kept, as in BroadcastHub.
			sInstance = new AxaDataSqliteHelper(context.getApplicationContext());

		}

		return sInstance;

	}

	private AxaDataSqliteHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			mLogger.error("Unable to create the buffer tables", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The buffer only holds readings waiting for upload, so an upgrade starts it afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// Passing true ignores errors, so a table that is already missing does not stop
				// the drop of the rest.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			mLogger.error("Unable to drop the buffer tables", e);
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	public Dao<ProcessingQueue, Integer> getProcessingQueueDao() throws SQLException {
		return getDao(ProcessingQueue.class);
	}

	public Dao<FixLocation, Integer> getLocationDao() throws SQLException {
		return getDao(FixLocation.class);
	}

	public Dao<FixMotionComponent, Integer> getMotionDao() throws SQLException {
		return getDao(FixMotionComponent.class);
	}

	public Dao<FixTriggeredEvent, Integer> getTriggeredDao() throws SQLException {
		return getDao(FixTriggeredEvent.class);
	}

	public Dao<FixObd2, Integer> getObd2Dao() throws SQLException {
		return getDao(FixObd2.class);
	}

	public Dao<FixBattery, Integer> getBatteryDao() throws SQLException {
		return getDao(FixBattery.class);
	}
}
