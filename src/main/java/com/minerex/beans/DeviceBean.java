/*
 * Device-list reply that DeviceService binds, with capitalised keys Code, Data and Message. Data
 * holds the Devices list and the ints PageCount, PageIndex and CurrentPageSize.
 */
package com.minerex.beans;

import java.util.List;

public class DeviceBean {

    public int Code;
    public DataEntity Data;

    public static class DataEntity {
        public List<DevicesEntity> Devices;

        public static class DevicesEntity {
            /**
             * Sets UserName, Password and AccessCode to "" and LinkedType to 0, so only the three
             * given values can be null.
             */
            public DevicesEntity(String name, String id, String serverUrl) {
                Name = name;
                Id = id;
                ServerUrl = serverUrl;
                UserName = "";
                Password = "";
                LinkedType = 0;
                AccessCode = "";
            }

            /**
             * Jackson needs this no-argument constructor to create entries.
             */
            public DevicesEntity() {
            }

            public String Name;
            public String Id;
            public String ServerUrl;
            public String UserName;
            public String Password;
            public int LinkedType;
            public String AccessCode;
        }

        public int PageCount;
        public int PageIndex;
        public int CurrentPageSize;
    }

    public String Message;

}
