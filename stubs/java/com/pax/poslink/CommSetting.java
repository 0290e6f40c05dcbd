/*
 * Stand-in for the PAX POSLink SDK's connection settings: each setter refuses a bad value and
 * returns false, as the SDK does (TCP only; an IPv4 address or host name; port 1-65535; timeout ms).
 */
package com.pax.poslink;

public class CommSetting {
    String type;
    String destIP;
    int destPort;
    int timeOut;

    public boolean setType(String type) {
        if (!"TCP".equals(type)) {
            return false;
        }
        this.type = type;
        return true;
    }

    public boolean setDestIP(String ip) {
        if (ip == null || !ip.matches("(\\d{1,3}\\.){3}\\d{1,3}|[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?")) {
            return false;
        }
        this.destIP = ip;
        return true;
    }

    public boolean setDestPort(String port) {
        int value = parse(port);
        if (value < 1 || value > 65535) {
            return false;
        }
        this.destPort = value;
        return true;
    }

    public boolean setTimeOut(String timeOut) {
        int value = parse(timeOut);
        if (value < 0) {
            return false;
        }
        this.timeOut = value;
        return true;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
