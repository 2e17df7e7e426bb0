/*
 * Checks that localized strings added to properties files while the application runs are found.
 * The files are written next to this compiled class, named after the nested page classes. It also
 * checks that JrWicketUtil.shouldReload answers true at most once a second.
 */
package org.zeroturnaround.jrebel.wicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.wicket.Localizer;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class LocalizerTest {

  public static class First extends WebPage {}

  public static class Second extends WebPage {}

  @Test
  public void keysAddedWhileRunningAreFound() throws Exception {
    // An empty name gives the folder of this class's package on the class path, where Wicket looks
    // for the pages' properties files.
    File dir = new File(LocalizerTest.class.getResource("").toURI());
    File firstFile = new File(dir, "LocalizerTest$First.properties");
    File secondFile = new File(dir, "LocalizerTest$Second.properties");
    write(firstFile, "old=Old");
    // Second's file must be absent at start, so the first lookup of "made" misses and gives the
    // default "none".
    secondFile.delete();
    WicketTester tester = new WicketTester();
    try {
      Localizer localizer = tester.getApplication().getResourceSettings().getLocalizer();
      First first = new First();
      Second second = new Second();
      assertEquals("Old", localizer.getString("old", first));
      assertEquals("none", localizer.getString("made", second, "none"));

      write(firstFile, "old=Old\nadded=Added");
      write(secondFile, "made=Made");
      // The wait goes past one second, so the misses that follow are allowed to clear the caches
      // and read the changed files.
      Thread.sleep(1100);
      assertEquals("Added", localizer.getString("added", first));
      assertEquals("Made", localizer.getString("made", second));
      assertEquals("default", localizer.getString("missing", first, "default"));

      // within the same second a miss clears no cache
      write(firstFile, "old=Old\nadded=Added\nlate=Late");
      assertEquals("none", localizer.getString("late", first, "none"));
    } finally {
      tester.destroy();
      firstFile.delete();
      secondFile.delete();
    }
  }

  @Test
  public void shouldReloadAtMostOnceASecond() throws Exception {
    // The sleep first lets any earlier call in the same JVM age past a second, so the first call
    // is sure to answer true.
    Thread.sleep(1000);
    assertTrue(JrWicketUtil.shouldReload());
    assertFalse(JrWicketUtil.shouldReload());
    Thread.sleep(1000);
    assertTrue(JrWicketUtil.shouldReload());
  }

  private static void write(File file, String properties) throws Exception {
    Files.write(file.toPath(), properties.getBytes());
  }
}
