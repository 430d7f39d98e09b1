/*
 * Contract for a named object whose onOpen receives a DatabaseConnection.
 */
package db;

import sqlite.DatabaseConnection;

public interface DatabaseSource {
    void onOpen(DatabaseConnection database);
    String getName();
}
