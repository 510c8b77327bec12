package com.talvovan.speed.info;

import java.io.Serializable;

// One app's traffic in the last polling interval, as the service broadcasts it.
public class AppNameWithSpeed implements Serializable {
    public int uid;
    public long appTrafficSize;
}
