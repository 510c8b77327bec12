package com.talvovan.speed.info.Utils;

import java.io.BufferedReader;
import java.io.FileReader;

// Per-app byte counters, read from the kernel's /proc/uid_stat/<uid> files.
public class AppTrafficStats {

    public static long getUidRxBytes(int uid) {
        return readUidStat(uid, "tcp_rcv");
    }

    public static long getUidTxBytes(int uid) {
        return readUidStat(uid, "tcp_snd");
    }

    // A counter that cannot be read counts as 0.
    private static long readUidStat(int uid, String file) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/uid_stat/" + uid + "/" + file))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
