package com.minerex.beans;

public enum NetState {
    NO_DATA,//没有数据
    NO_NET,//没有网络
    ERROR_NET//网络连接出了问题

}
