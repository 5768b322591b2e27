/*
 * Plain bean for one client access tally: OS and version, CPU platform, browser and version, and
 * the request count for that combination. It is an entry of StatisticsLog, so it reaches JSON
 * inside NodeBean.
 */
package com.gartalix.node.statistics;

/**
 * 客户端访问记录
 */
public class ClientLog {

    String os; //操作系统
    String osVersion; //操作系统版本
    String platform; //平台(CPU架构)
    String browser; //浏览器
    String browserVersion; //浏览器版本
    Long count; //请求数

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
