/*
 * Extracts browser and Windows OS details from a user agent string with three case-insensitive
 * regular expressions. A Chrome version is searched for first; otherwise the whole string must be
 * a single name/version token. Only Windows is recognised as an OS, and other systems keep the
 * defaults.
 */
package com.gartalix.service.httpstatistic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * UA解析器
 */
public class UAParser {
    // ========== 浏览器正则表达式 ===========
    private static final String regBrowserChrome = "\\b(?:Chrome)\\/([\\w\\.]+)"; // ["Chrome/74.0.3729.169",74.0.3729.169" ]
    /**
     * Anchored at both ends, so it matches only when the whole string is one token. For example,
     * "curl/7.64.1" gives browser "curl" and version "7.64.1".
     */
    private static final String regBrowserOther = "^([\\w]+)\\/([\\d\\.]+)$";

    // ========== 操作系统正则表达式 ===========
    private static final String regOSWindows = "(?:Windows)\\s([^\\)]+)";

    // ========== 浏览器正则表达式 ===========
    private static final Pattern patternBrowser = Pattern.compile(regBrowserChrome, Pattern.CASE_INSENSITIVE);
    private static final Pattern patternBrowserOther = Pattern.compile(regBrowserOther, Pattern.CASE_INSENSITIVE);
    // ========== 操作系统正则表达式 ===========
    private static final Pattern patternOS = Pattern.compile(regOSWindows, Pattern.CASE_INSENSITIVE);

    /**
     * Fields that no pattern fills keep these defaults, and the versions stay null.
     */
    public static class UserAgentPO {
        public String os = "UNKNOWN";
        public String osVersion;
        public String cpuArch = "-";
        public String browser = "UNKNOWN";
        public String browserVersion;
    }

    public static UserAgentPO parseUA(String strUserAgent) {
        if (StringUtils.isEmpty(strUserAgent)) {
            return null;
        }
        UserAgentPO ua = new UserAgentPO();
        try {
            // 浏览器
            Matcher matcher = patternBrowser.matcher(strUserAgent);
            // Any user agent containing "Chrome/" is reported as Chrome, including browsers that
            // add their own token after it.
            if (matcher.find()) {
                ua.browser = "Chrome";
                ua.browserVersion = matcher.group(1);
            } else {
                matcher = patternBrowserOther.matcher(strUserAgent);
                if (matcher.find()) {
                    ua.browser = matcher.group(1);
                    ua.browserVersion = matcher.group(2);
                }
            }

            // 操作系统
            matcher = patternOS.matcher(strUserAgent);
            if (matcher.find()) {
                ua.os = "Windows";
                String ver = matcher.group(1);
                // For "(Windows NT 10.0; Win64; x64)" the group is "NT 10.0; Win64; x64".
                // Splitting on "; " gives osVersion "NT 10.0" and cpuArch "x64", the last token.
                if (ver.contains(";")) {
                    String[] tokens = ver.split("; ");
                    ua.osVersion = tokens[0];
                    ua.cpuArch = tokens[tokens.length-1];
                } else {
                    ua.osVersion = ver;
                }
            }
        } catch (Exception e) {
        }
        // Exceptions are swallowed, so the caller gets whatever fields were filled before the
        // failure.
        return ua;
    }
}
