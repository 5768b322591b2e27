/*
 * Starts a monitor on a temporary folder holding two access logs and one other file. It polls
 * until the archive folder holds a zip that opens, then checks which files remain and what the
 * single zip contains.
 */
package com.gartalix.accesslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalix.service.httpstatistic.AccessLogMonitor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A monitor pass with archiving on packs the access.log* files into archive_acclogs/*.zip and deletes them. */
class AccessLogArchiveTest {

  @Test
  void passArchivesAndDeletesLogFiles(@TempDir Path dir) throws Exception {
    Path log = AccessLogLines.write(dir);
    Files.writeString(dir.resolve("access.log.1"), AccessLogLines.B1 + "\n");
    // other.txt shows that a file not named access.log* is left in place.
    Files.writeString(dir.resolve("other.txt"), "not a log");
    AccessLogMonitor.setLogMonitorOn(dir.toString(), "{\"interval\": 1, \"deleteLogs\": true, \"archiveLogs\": true}");

    File archive = dir.resolve("archive_acclogs").toFile();
    long end = System.currentTimeMillis() + 20000;
    // A zip still being written fails to open as a ZipFile, so the loop waits up to 20 seconds for
    // a complete archive; on timeout the assertions below report what is there.
    while (!closedZip(archive) && System.currentTimeMillis() < end) {
      Thread.sleep(200);
    }
    assertFalse(Files.exists(log));
    assertFalse(Files.exists(dir.resolve("access.log.1")));
    assertTrue(Files.exists(dir.resolve("other.txt")));

    File[] zips = archive.listFiles((d, n) -> n.startsWith("accesslog_") && n.endsWith(".zip"));
    assertEquals(1, zips.length);
    try (ZipFile zip = new ZipFile(zips[0])) {
      List<String> names = new ArrayList<>();
      zip.stream().map(ZipEntry::getName).forEach(names::add);
      // Sorting by natural order keeps the check independent of the order in which the monitor
      // added entries.
      names.sort(null);
      assertEquals(List.of("access.log", "access.log.1"), names);
      String text = new String(zip.getInputStream(zip.getEntry("access.log.1")).readAllBytes());
      assertEquals(AccessLogLines.B1 + "\n", text);
    }
  }

  private static boolean closedZip(File archive) {
    File[] zips = archive.listFiles((d, n) -> n.endsWith(".zip"));
    if (zips == null || zips.length == 0) {
      return false;
    }
    try (ZipFile zip = new ZipFile(zips[0])) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
