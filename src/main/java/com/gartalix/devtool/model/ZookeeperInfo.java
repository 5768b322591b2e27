/*
 * Splits a ZooKeeper connect string at its last '@' into an optional user:password prefix and the
 * address that follows it.
 */
package com.gartalix.devtool.model;

import org.apache.commons.lang3.StringUtils;

/**
 * 解析 zookeeper 地址，形如 user:password@host1:2181,host2:2181[/chroot]
 */
public class ZookeeperInfo {
    private String user;
    private String password;
    private String address;

    public ZookeeperInfo(String zkAddress) {
        // With no '@', at is -1 and the whole string becomes the address; with '@' at index 0,
        // only the address is set and user and password stay null.
        int at = zkAddress.lastIndexOf('@');
        address = zkAddress.substring(at + 1);
        if (at > 0) {
            String userInfo = zkAddress.substring(0, at);
            // Only the first ':' separates the user from the password, so a:b:c gives user a and
            // password b:c; without any ':', the whole prefix is the user.
            int colon = userInfo.indexOf(':');
            user = colon < 0 ? userInfo : userInfo.substring(0, colon);
            password = colon < 0 ? null : userInfo.substring(colon + 1);
        }
    }

    public boolean hasAuth() {
        return StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password);
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }
}
