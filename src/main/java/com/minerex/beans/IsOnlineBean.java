/*
 * Reply with an int result and one nested device record that holds link details, a password, and
 * int type and status codes.
 */
package com.minerex.beans;

public class IsOnlineBean {
    public DeviceEntity device;

    public static class DeviceEntity {
        public String linkInfo;
        public String ddns;
        public int deviceTypeId;
        public int factoryTypeId;
        public int linkTypeId;
        public String passwd;
        public int status;
    }

    public int result;
}
