/*
 * Builds the Log4j 2 configuration in code and holds two process-wide flags that other code reads:
 * a diagnose switch, and a show-SQL switch that DbTable checks before logging each statement.
 * init() replaces the active configuration with an INFO root logger that writes the same pattern
 * to the console and to logs/gartalix.log. The flags do not depend on init() and can be set at any
 * time.
 */
package com.gartalix.diagnose;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * 日志配置：log4j 2 位于 slf4j 之后，输出到控制台与 logs/gartalix.log
 */
public class Log4jUtil {
  /**
   * Shared slf4j marker named DIAG for tagging diagnostic log entries.
   */
  public static final Marker MARKER_DIAG = MarkerFactory.getMarker("DIAG");
  /**
   * Both flags are volatile, so a toggle made on one thread is seen by other threads without
   * locking.
   */
  private static volatile boolean diagnose = false;
  private static volatile boolean showSql = false;

  public static void init() {
    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
    // The pattern gives a timestamp with milliseconds, the level padded to five characters, the
    // thread, the last segment of the logger name, and the message.
    String pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %c{1} - %msg%n";
    builder.add(builder.newAppender("console", "Console")
        .add(builder.newLayout("PatternLayout").addAttribute("pattern", pattern)));
    builder.add(builder.newAppender("file", "File").addAttribute("fileName", "logs/gartalix.log")
        .add(builder.newLayout("PatternLayout").addAttribute("pattern", pattern)));
    builder.add(builder.newRootLogger(Level.INFO)
        .add(builder.newAppenderRef("console")).add(builder.newAppenderRef("file")));
    // reconfigure swaps in the built configuration at runtime; the file path is resolved against
    // the working directory.
    Configurator.reconfigure(builder.build());
  }

  public static void setShowSql(boolean show) {
    showSql = show;
  }

  public static boolean isShowSql() {
    return showSql;
  }

  public static void enableDiagnose(boolean enable) {
    diagnose = enable;
  }

  public static boolean isDiagnoseEnable() {
    return diagnose;
  }
}
