package com.belritor.lyt.chat.db;

/**
 * Common base of the DAOs. Each subclass declares its own createTable, with its own return type.
 */
public abstract class LYTBaseDao {
}
