/*
 * Event value that carries only a dialog id; two events are equal exactly when their ids match.
 */
package com.vk.im.engine.models.a;

public final class DialogBarUpdateLpEvent implements LpEvent {
  private final int dialogId;

  public DialogBarUpdateLpEvent(int dialogId) {
    this.dialogId = dialogId;
  }

  public final int getDialogId() {
    return dialogId;
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof DialogBarUpdateLpEvent) {
        DialogBarUpdateLpEvent event = (DialogBarUpdateLpEvent)other;
        if (dialogId == event.dialogId) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * The id itself serves as the hash, which keeps it consistent with equals, so every event for
   * dialog 42 hashes to 42.
   */
  public int hashCode() {
    return dialogId;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DialogBarUpdateLpEvent(dialogId=");
    builder.append(dialogId);
    builder.append(")");
    return builder.toString();
  }
}
