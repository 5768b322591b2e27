/*
 * Turns one access-log line, already split on " | ", into a record of public fields. parseTokens
 * creates a record with default values, and parseLine overwrites them from the fixed token
 * positions in IDX_MAP. Missing or malformed tokens leave defaults instead of throwing.
 */
package com.gartalix.service.httpstatistic;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务访问日志记录，由以 " | " 分隔的日志行解析而来
 */
public class AccessLogPO {

    public String clientIp = "-";
    public String clientApplication = "-";
    public String serverHost = "-";
    public String url = "-";
    public String refer = "-";
    public String method = "GET";
    public String requestPath = "/";
    public String queryString = "-";
    public long contentLength = 0;
    public int statusCode = 404;
    public String status = "NOT_FOUND";
    public String timestamp = "-";
    public int pid = 0;
    public int costTimeMs = 0;
    public String vtileServiceName = "-";

    /**
     * Positions are numbered 0 to 10 in declaration order through the shared counter, so a full
     * line has 11 fields. Reordering these lines changes which field is read from which token.
     */
    private static class IDX_MAP {
        private static int ID = 0;

        public static final int DATETIME = ID++;
        public static final int PID = ID++;
        public static final int CLI_IP = ID++;
        public static final int METHOD = ID++;
        public static final int PATH = ID++;
        public static final int STATUS_CODE = ID++;
        public static final int CONTENT_LEN = ID++;
        public static final int COST_TIME = ID++;
        public static final int REFER = ID++;
        public static final int SVC_NAME = ID++;
        public static final int CLI_APP = ID++;
    }


    public static AccessLogPO parseTokens(String[] tokens) {

        return new AccessLogPO().parseLine(tokens);

    }

    private AccessLogPO parseLine(String[] tokens) {
        try {

            this.timestamp = tokens[IDX_MAP.DATETIME];
            //[1975]
            String strPid = tokens[IDX_MAP.PID];
            // A pid token like [1975] has its first and last characters stripped and parses to
            // 1975. A token not starting with [ leaves pid at 0.
            if (!StringUtils.isEmpty(strPid) && strPid.startsWith("[")) {
                this.pid = tryParseInt(strPid.substring(1, strPid.length() - 1));
            }


            // Field 9 is read before fields 2 to 8, so a line shorter than ten tokens throws here
            // and leaves every field assigned after this point at its default.
            this.vtileServiceName = tokens[IDX_MAP.SVC_NAME];
            this.clientIp = tokens[IDX_MAP.CLI_IP];
            this.method = tokens[IDX_MAP.METHOD];
            this.requestPath = tokens[IDX_MAP.PATH];
            this.statusCode = tryParseInt(tokens[IDX_MAP.STATUS_CODE]);

            this.contentLength = tryParseInt(tokens[IDX_MAP.CONTENT_LEN]);
            //147 ms
            String str = tokens[IDX_MAP.COST_TIME];
            if (!StringUtils.isEmpty(str)) {
                // For 147 ms the suffix is removed and tryParseInt gives 147. A value with any
                // other unit parses to 0.
                this.costTimeMs = tryParseInt(str.replace(" ms", ""));
            }
            this.refer = tokens[IDX_MAP.REFER];
            this.clientApplication = tokens[IDX_MAP.CLI_APP];

        } catch (Exception e) {
            // The index error is printed and swallowed, and the partly filled record is still
            // returned.
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Returns 0 for null, empty or unparsable text, including numbers outside int range.
     * Surrounding whitespace is trimmed first, so " 200 " gives 200.
     */
    private static int tryParseInt(String str) {
        try {
            if (StringUtils.isEmpty(str)) {
                return 0;
            }
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

}
