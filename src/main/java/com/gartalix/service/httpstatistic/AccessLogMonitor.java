/*
 * Periodically reads HTTP access-log files from one directory, feeds each parsed line into
 * HttpStatisticIndices, and hands the committed statistics to the node manager for the local node.
 * setLogMonitorOn builds a monitor, applies JSON options to static settings and starts it on a
 * daemon thread. run then loops: it sleeps, then calls statisticLogs and update2ZK in that order.
 * After each pass the files are zipped into an archive_acclogs subdirectory, deleted, or left in
 * place, according to the static flags. The interval and flags are static, so every monitor in the
 * JVM shares them.
 */
package com.gartalix.service.httpstatistic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.diagnose.Log4jUtil;
import com.gartalix.node.config.INodeService;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.service.client.Client;
import com.gartalix.service.manager.node.INodeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务访问日志监控及归档
 */
public class AccessLogMonitor implements Runnable {
  private static Logger Log = LoggerFactory.getLogger(AccessLogMonitor.class);

  /**
   * These three settings are static and parseOptions overwrites them, so a later setLogMonitorOn
   * call also changes the behaviour of monitors already running.
   */
  private static int INTERVAL_SECONDS = 60 * 60;// 默认访问日志统计间隔(S)
  private static boolean DELETE_LOGFILE_AFTER_USE = true;  //是否在统计后自动删除日志文件
  private static boolean ARCHIVE_LOGFILE = true;  //是否在统计后将日志文件打包归档


  private String logPath;
  private String options;
  private boolean isWorking;


  public AccessLogMonitor(String logPath, String options) {
    this.logPath = logPath;
    this.options = options;
    this.isWorking = true;
  }


  /**
   * Options are parsed before the thread starts, so even the first sleep uses the configured
   * interval. The thread is a daemon, so it does not keep the JVM alive on its own.
   */
  public static void setLogMonitorOn(String logPath, String options) {
    AccessLogMonitor monitor = new AccessLogMonitor(logPath, options);
    parseOptions(options);

    Log.info("Setting HTTP access-log monitor on");

    Thread thd = new Thread(monitor);
    thd.setDaemon(true);
    thd.start();
  }

  /**
   * Reads interval (seconds), archiveLogs and deleteLogs from a JSON object. Absent keys keep
   * their current values, and a null or empty string changes nothing. An interval of 0 or below is
   * ignored, so the 3600-second default stays. Example: {"interval": 30, "deleteLogs":false,
   * "archiveLogs":false} gives a 30-second cycle with files left in place.
   */
  private static void parseOptions(String options) {
    try {
      if (StringUtils.isEmpty(options)) {
        return;
      }
      JSONObject opt = JSON.parseObject(options);
      if (opt.containsKey("interval")) {
        int optInterval = opt.getInteger("interval");
        if (optInterval > 0)
          INTERVAL_SECONDS = optInterval;
      }

      if (opt.containsKey("archiveLogs")) {
        ARCHIVE_LOGFILE = opt.getBoolean("archiveLogs");
      }

      if (opt.containsKey("deleteLogs")) {
        DELETE_LOGFILE_AFTER_USE = opt.getBoolean("deleteLogs");
      }
    } catch (Exception ex) {
      // The error is only logged, so any keys applied before the failing one stay set.
      Log.error("Failed to parse Options. " + ex.getMessage(), ex);
      ex.printStackTrace();
    }
  }

  @Override
  public void run() {
    while (this.isWorking) {
      try {
        // Sleep comes first, so the first pass runs one full interval after start.
        Thread.sleep(INTERVAL_SECONDS * 1000);
        // update2ZK runs after statisticLogs in each pass, so the commit always follows that
        // pass's flushBuffer.
        statisticLogs();
        //统计完成后将日志数据更新到ZK节点
        update2ZK();
      } catch (Exception ex) {
        // An InterruptedException from sleep is caught here as well, so neither an interrupt nor a
        // failed pass stops the loop; it simply waits for the next interval.
        Log.error(ex.getMessage(), ex);
      }

    }
    Log.info("http access log monitor exited.");

  }


  /**
   * Does nothing when no Client singleton exists. Otherwise commitIndices produces a
   * StatisticsLog, which is passed to refreshStatisticsLog with the type "Mapserver" and the local
   * node's name.
   */
  private void update2ZK() throws Exception {
    Client client = Client.getInstance();
    if(client == null){
      return;

    }
    INodeManager manager = client.getNodeManager();
    INodeService node = manager.getLocalNode();

    StatisticsLog staIndices = HttpStatisticIndices.commitIndices();
    client.getNodeManager().refreshStatisticsLog("Mapserver",node.getName(),staIndices);
    Log.info("更新渲染引擎访问日志截单数据");
  }


  private void printStaIndices() {
    StatisticsLog staIndices = HttpStatisticIndices.commitIndices();

    String json = JSON.toJSONString(staIndices);

    Log.info(json);
  }


  /**
   * An empty file list returns before flushBuffer and before any archiving or deletion. All files
   * are parsed first, then the buffer is flushed, and only then are the files archived or deleted,
   * so no file is removed before it is read. When archiving is on, deletion happens inside
   * archiveLogFiles; the else branch covers deleteLogs without archiving.
   */
  private void statisticLogs() {
    Log.info("执行日志统计");

    List<File> logFiles = getLogFiles();
    if (null == logFiles || 0 == logFiles.size()) {
      return;
    }

    logFiles.forEach(file -> {
      processLogFile(file);
    });

    HttpStatisticIndices.flushBuffer();

    //归档日志文件
    if (AccessLogMonitor.ARCHIVE_LOGFILE) {
      //归档
      archiveLogFiles(logFiles);
    } else if (AccessLogMonitor.DELETE_LOGFILE_AFTER_USE) {
      //不归档的情况下，按照"使用后删除"也需要删除
      for (File f : logFiles) {
        deleteLogFile(f);
      }
    }
  }


  private void processLogFile(File file) {
    // A regex matching a pipe with one space on each side, the field separator AccessLogPO
    // expects.
    final String delimiter = " \\| ";

    if (null == file) {
      return;
    }

    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
      long lineCount = 0;
      String line = br.readLine();
      while (null != line) {

        if (StringUtils.isEmpty(line)) {
          line = br.readLine();
          continue;
        }

        String[] tokens = line.split(delimiter);
        // Lines with fewer than three fields are skipped and not counted. Lines with three or more
        // fields go to AccessLogPO even when short. For example, a 5-field line keeps only
        // timestamp and pid, because field 9 is read before the client fields.
        if (tokens.length < 3) {
          line = br.readLine();
          continue;
        }
        AccessLogPO acclog = AccessLogPO.parseTokens(tokens);
        HttpStatisticIndices.consumeAsync(acclog);
        lineCount++;
        line = br.readLine();
      }
      Log.info(file.getName() + " processed line count: " + lineCount);
    } catch (Exception ex) {
      // A read error abandons the rest of this file. Lines already handed to consumeAsync stay
      // consumed, and the file is still archived or deleted afterwards.
      Log.error("解析日志文件出错: " + ex.getMessage(), ex);
    }

  }


  /**
   * Collects regular files in logPath whose names begin with access.log, so rotated names such as
   * access.log.1 are included. A missing directory yields an empty list. The working directory is
   * read only for the error message.
   */
  private List<File> getLogFiles() {
    String rootDir = System.getProperty("user.dir");
    String accessLogFileName = "access.log";

    List<File> logFiles = new ArrayList<>();

    String logdir = this.logPath;
    File logDirectory = new File(logdir);
    if (logDirectory.exists()) {
      File[] files = logDirectory.listFiles();
      for (File file : files) {
        if (file.isDirectory()) {
          continue;
        }
        String name = file.getName();
        if (name.startsWith(accessLogFileName)) {
          logFiles.add(file);
        }
      }

    }

    if (0 == logFiles.size()) {
      Log.error(logdir + " 目录下没有找到accesslog日志文件! PWD=" + rootDir);
    }
    return logFiles;
  }


  // ========== 日志文件归档 =========
  private void archiveLogFiles(List<File> logFiles) {
    try {

      // A lone log file under 10 bytes counts as empty: the method returns without zipping.
      // Because statisticLogs deletes only in its non-archive branch, that file stays in place.
      if (1 == logFiles.size()) {
        if (logFiles.get(0).length() < 10) {
          //空日志文件跳过
          return;
        }
      }

      String separator = this.logPath.endsWith(File.separator) ? "" : File.separator;
      // Example: a logPath of logs gives logs/archive_acclogs/accesslog_<epoch millis>.zip. The
      // separator check avoids a doubled separator when logPath already ends with one.
      String destDir = this.logPath + separator + "archive_acclogs" + separator;
      String zipName = "accesslog_" + System.currentTimeMillis() + ".zip";
      File zipFile = new File(destDir + zipName);


      //目录不存在先创建
      File directory = new File(destDir);
      if (!directory.exists()) {
        directory.mkdirs();
      }

      //若已有zip文件过多，控制在一定范围内
      try {
        //超过 1G 或 100个时清空已有归档
        File[] oldZips = directory.listFiles((dir, name) -> name.endsWith(".zip"));
        // Old archives are listed before the new zip is created, so the new zip is never among
        // them. Cleanup runs only with two or more archives. A total above 1073741824 bytes, or
        // more than 100 files, removes every existing zip at once. Any error here is ignored, so
        // archiving still goes ahead.
        if (null != oldZips && oldZips.length > 1) {
          int zipCount = oldZips.length;

          long totalSize = Arrays.stream(oldZips).mapToLong(f -> f.length()).sum();

          final long MAX_SIZE = 1024 * 1024 * 1024;//1G
          final long MAX_COUNT = 100;
          if (totalSize > MAX_SIZE || zipCount > MAX_COUNT) {
            for (File f : oldZips) {
              f.delete();
            }
          }

        }

      } catch (Exception ex) {

      }


      InputStream input = null;
      ZipOutputStream zipOut = null;

      zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
      // Each log file becomes one entry named after the file. With deleteLogs on, a file is
      // deleted right after its bytes are copied into the zip, before later files are added.
      for (File f : logFiles) {
        input = new FileInputStream(f);
        zipOut.putNextEntry(new ZipEntry(f.getName()));
        IOUtils.copy(input, zipOut);
        input.close();

        //删除成功归档的日志文件
        if (DELETE_LOGFILE_AFTER_USE) {
          deleteLogFile(f);
        }

      }
      zipOut.close();


    } catch (Exception ex) {
      Log.error("日志文件打包归档出错：" + ex.getMessage(), ex);
    }

  }


  /**
   * Any exception from delete is logged with the file name rather than propagated, so one failed
   * deletion does not stop the others.
   */
  private static void deleteLogFile(File file) {
    try {
      file.delete();
    } catch (Exception e) {
      Log.error("删除日志文件 " + file.getName() + " 出错:" + e.getMessage(), e);
    }
  }


  /**
   * Manual run with a 30-second interval and both archiving and deletion off, so the same files
   * are read again each cycle. The main thread sleeps an hour because the monitor thread is a
   * daemon and would end with it.
   */
  public static void main(String[] args) throws InterruptedException {
    Log4jUtil.init();
    String logdir = "H:\\mapserver3.x-node14\\log\\";
    AccessLogMonitor.setLogMonitorOn(logdir, "{\"interval\": 30, \"deleteLogs\":false,\"archiveLogs\":false}");
    try {
      Thread.sleep(60 * 60 * 1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }


}
