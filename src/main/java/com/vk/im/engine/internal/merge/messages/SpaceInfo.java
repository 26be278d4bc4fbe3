/*
 * Immutable value pairing two flags, before and after, with equality, hashing and a text form all
 * built from both fields.
 */
package com.vk.im.engine.internal.merge.messages;

public final class SpaceInfo {
  public static final SpaceInfo.Companion Companion = new SpaceInfo.Companion(null);
  /**
   * Shared instance with both flags false.
   */
  private static final SpaceInfo DEFAULT = new SpaceInfo(false, false);
  private final boolean before;
  private final boolean after;

  public SpaceInfo(boolean before, boolean after) {
    this.before = before;
    this.after = after;
  }

  public final boolean getBefore() {
    return before;
  }

  public final boolean getAfter() {
    return after;
  }

  /**
   * Two instances are equal when both flags match, so (true,false) equals any other (true,false)
   * but not (false,true).
   */
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof SpaceInfo) {
        SpaceInfo info = (SpaceInfo)other;
        if (before == info.before && after == info.after) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * Each flag counts as 0 or 1, so (false,false) hashes to 0, (false,true) to 1, (true,false) to
   * 31 and (true,true) to 32; the four values never collide.
   */
  public int hashCode() {
    int beforeHash = before ? 1 : 0;
    int afterHash = after ? 1 : 0;

    return beforeHash * 31 + afterHash;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("SpaceInfo(before=");
    builder.append(before);
    builder.append(", after=");
    builder.append(after);
    builder.append(")");
    return builder.toString();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
