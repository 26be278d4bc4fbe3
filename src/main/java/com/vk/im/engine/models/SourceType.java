/*
 * Source kinds, each with a fixed integer code; fromInt and getTypeAsInt convert between the two,
 * so fromInt(2) gives GROUP, whose code is 2.
 */
package com.vk.im.engine.models;

/**
 * Тип источника
 */
public enum SourceType {
  UNKNOWN(0),
  USER(1),
  GROUP(2);

  private final int mTypeAsInt;

  private SourceType(int typeAsInt) {
    mTypeAsInt = typeAsInt;
  }

  public static SourceType fromInt(int typeAsInt) {
    switch (typeAsInt) {
      case 0:
        return UNKNOWN;
      case 1:
        return USER;
      case 2:
        return GROUP;
    }

    // Codes outside 0 to 2, such as 3 or -1, throw an exception instead of mapping to UNKNOWN.
    throw new IllegalArgumentException("Unknown typeAsInt value: " + typeAsInt);
  }

  public int getTypeAsInt() {
    return mTypeAsInt;
  }
}
