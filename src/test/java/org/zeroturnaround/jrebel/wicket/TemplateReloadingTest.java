/*
 * Checks that, outside development mode, the resource settings report a one-second poll frequency
 * and ignore any other value set, null included. It also checks that a ModificationWatcher asked
 * to poll hourly still reports a file change within five seconds.
 */
package org.zeroturnaround.jrebel.wicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.wicket.RuntimeConfigurationType;
import org.apache.wicket.mock.MockApplication;
import org.apache.wicket.settings.ResourceSettings;
import org.apache.wicket.util.tester.WicketTester;
import org.apache.wicket.util.watch.ModificationWatcher;
import org.junit.Test;

public class TemplateReloadingTest {

  @Test
  public void resourcesArePolledEverySecond() throws Exception {
    // The configuration type is overridden to deployment, so the one-second frequency is checked
    // outside development mode.
    WicketTester tester = new WicketTester(new MockApplication() {
      @Override
      public RuntimeConfigurationType getConfigurationType() {
        return RuntimeConfigurationType.DEPLOYMENT;
      }
    });
    try {
      ResourceSettings settings = tester.getApplication().getResourceSettings();
      assertEquals(Duration.ofSeconds(1), settings.getResourcePollFrequency());
      assertNotNull(settings.getResourceWatcher(true));
      // Setting five minutes and then null must both leave one second.
      settings.setResourcePollFrequency(Duration.ofMinutes(5));
      assertEquals(Duration.ofSeconds(1), settings.getResourcePollFrequency());
      settings.setResourcePollFrequency(null);
      assertEquals(Duration.ofSeconds(1), settings.getResourcePollFrequency());
    } finally {
      tester.destroy();
    }

    File file = File.createTempFile("template", ".html");
    file.deleteOnExit();
    ModificationWatcher watcher = new ModificationWatcher(Duration.ofHours(1));
    try {
      CountDownLatch changed = new CountDownLatch(1);
      watcher.add(new org.apache.wicket.util.file.File(file), modifiable -> changed.countDown());
      Thread.sleep(200); // past the check that the watcher makes when it starts
      // The modification time moves a full minute forward, so the change shows whatever the file
      // system's timestamp precision is.
      assertTrue(file.setLastModified(file.lastModified() + 60000));
      // Five seconds is far below the hour requested, so passing shows the watcher polls much more
      // often than it was asked to.
      assertTrue(changed.await(5, TimeUnit.SECONDS));
    } finally {
      watcher.destroy();
    }
  }
}
