package com.gartalix.accesslog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** A few access-log lines in the " | " format that AccessLogPO.parseTokens reads. */
final class AccessLogLines {
  static final String CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36";
  static final String A1 = "2024-01-01 10:00:00 | [1975] | 10.0.0.1 | GET | /vt/svcA/1/2/3 | 200 | 1000 | 100 ms | http://x.com/ | svcA | " + CHROME;
  static final String A2 = "2024-01-01 10:00:01 | [1975] | 10.0.0.1 | GET | /vt/svcA/1/2/4 | 200 | 2000 | 200 ms | http://x.com/ | svcA | " + CHROME;
  static final String B1 = "2024-01-01 10:00:02 | [1975] | 10.0.0.2 | GET | /vt/svcB/1/2/4 | 200 | 500 | 50 ms | http://y.com/ | svcB | curl/7.68.0";

  /** access.log with the three lines, a blank line and a line of too few fields (both skipped). */
  static Path write(Path dir) throws Exception {
    return Files.write(dir.resolve("access.log"), List.of(A1, "", "broken line", A2, B1));
  }
}
