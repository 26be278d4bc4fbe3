/*
 * Event value holding just a dialog id, which alone decides equality, hashing and the text form,
 * for example DialogPinnedMsgDetachLpEvent(dialogId=7).
 */
package com.vk.im.engine.models.a;

public final class DialogPinnedMsgDetachLpEvent implements LpEvent {
  private final int dialogId;

  public DialogPinnedMsgDetachLpEvent(int dialogId) {
    this.dialogId = dialogId;
  }

  public final int getDialogId() {
    return dialogId;
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof DialogPinnedMsgDetachLpEvent) {
        DialogPinnedMsgDetachLpEvent event = (DialogPinnedMsgDetachLpEvent)other;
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
   * Returning the id keeps equal events hashing alike, so duplicates collapse into one entry in
   * hash-based sets.
   */
  public int hashCode() {
    return dialogId;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DialogPinnedMsgDetachLpEvent(dialogId=");
    builder.append(dialogId);
    builder.append(")");
    return builder.toString();
  }
}
