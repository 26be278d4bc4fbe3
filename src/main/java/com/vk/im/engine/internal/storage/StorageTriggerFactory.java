/*
 * Creates a storage trigger typed by the given class.
 */
package com.vk.im.engine.internal.storage;

public interface StorageTriggerFactory {

  <T> StorageTrigger<T> createTrigger(Class<T> type);

}
