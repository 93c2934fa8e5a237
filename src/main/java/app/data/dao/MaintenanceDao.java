/*
 * Declares a data access interface that has no methods.
 */
package app.data.dao;

public interface MaintenanceDao {
}
