/*
 * Transaction that answers whether a dialog has space at the given weight, by passing its stored
 * environment, dialog id and weight to SpaceUtils.hasSpace.
 */
package com.vk.im.engine.internal.merge.messages;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.Transaction;
import com.vk.im.engine.models.Weight;

final class SpaceUpdateTransaction<Result> implements Transaction<Boolean> {
  final ImEnvironment environment;
  final int dialogId;
  final Weight weight;

  public Boolean execute(StorageManager storageManager) {
    return updateSpaces(storageManager);
  }
  /**
   * The storage manager argument is not read; the result depends only on the three values fixed at
   * construction.
   */
  public final boolean updateSpaces(StorageManager storageManager) {
    return SpaceUtils.hasSpace(SpaceUtils.INSTANCE, environment, dialogId, weight);
  }

  SpaceUpdateTransaction(ImEnvironment environment, int dialogId, Weight weight) {
    this.environment = environment;
    this.dialogId = dialogId;
    this.weight = weight;
  }
}
