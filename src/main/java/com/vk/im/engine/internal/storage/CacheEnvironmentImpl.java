/*
 * Holds the storage manager, SQLite database and trigger factory handed in at construction and
 * exposes them to cache code, passing trigger creation straight to the factory.
 */
package com.vk.im.engine.internal.storage;

import org.sqlite.database.sqlite.SQLiteDatabase;

class CacheEnvironmentImpl implements CacheEnvironment {
  private final StorageManager storageManager;
  private final SQLiteDatabase database;
  private final StorageTriggerFactory triggerFactory;

  public CacheEnvironmentImpl(StorageManager storageManager, SQLiteDatabase database, StorageTriggerFactory triggerFactory) {
    this.storageManager = storageManager;
    this.database = database;
    this.triggerFactory = triggerFactory;
  }

  @Override
  public StorageManager getStorageManager() {
    return storageManager;
  }

  @Override
  public <T> StorageTrigger<T> createTrigger(Class<T> clazz) {
    return triggerFactory.createTrigger(clazz);
  }

  public SQLiteDatabase getDatabase() {
    return database;
  }
}
