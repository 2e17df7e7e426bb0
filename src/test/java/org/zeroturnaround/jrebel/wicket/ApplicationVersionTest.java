/*
 * Checks that building a Wicket application prints the Wicket version twice with the [Host]
 * prefix, once in full and once cut to major.minor, for each application built. It does this by
 * capturing standard output while two mock applications are made.
 */
package org.zeroturnaround.jrebel.wicket;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.apache.wicket.mock.MockApplication;
import org.junit.Test;

public class ApplicationVersionTest {

  @Test
  public void eachApplicationReportsWicketVersion() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is restored in the finally block so that a failed construction cannot leave the
    // capture in place for later tests.
    System.setOut(new PrintStream(printed, true));
    try {
      new MockApplication();
      new MockApplication();
    } finally {
      System.setOut(out);
    }
    // The pattern \R matches any line break.
    String[] lines = printed.toString().split("\\R");
    assertEquals(2, Arrays.stream(lines).filter("[Host] wicket version: 9.21.0"::equals).count());
    assertEquals(2, Arrays.stream(lines).filter("[Host] wicket version: 9.21"::equals).count());
  }
}
