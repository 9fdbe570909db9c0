/*
 * Debug-message helper whose formatting overload delegates to the single-string d method.
 */
package com.pingan.fcs.common.timessquare;

final class Logr {
  public static void d(String msg) {
  }

  public static void d(String format, Object... args) {
    // String.format throws on a format that does not match args, before d is reached.
    d(String.format(format, args));
  }
}
