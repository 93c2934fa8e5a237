/*
 * Implements the empty maintenance interface. The constructor takes a database but keeps no
 * reference to it.
 */
package app.data.dao;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MaintenanceDaoImpl implements MaintenanceDao {
  public MaintenanceDaoImpl(RoomDatabase __db) {
    new AtomicBoolean(false);
    new AtomicBoolean(false);
  }
}
