/*
 * Opens a ZooKeeper session and blocks until it is connected. It fails after the same 30 seconds
 * that serve as the session timeout.
 */
package com.zalsania.component.zookeeper;

import com.zalsania.component.core.util.SpringUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Opens ZooKeeper sessions to the address in "zookeeper.address".
 */
@Component
public class ZkUtils {

    private static final int SESSION_TIMEOUT = 30000;

    @Value("${zookeeper.address:127.0.0.1:2181}")
    private String address;

    /**
     * The Spring bean, for callers outside injection.
     */
    public static ZkUtils getInstance() {
        return SpringUtils.getBean(ZkUtils.class);
    }

    /**
     * 打开新的zk会话，连接成功后返回；由调用者关闭
     */
    public ZooKeeper getZooKeeper() throws IOException, InterruptedException {
        CountDownLatch connected = new CountDownLatch(1);
        // The constructor returns before the session connects, so the watcher releases the latch
        // on the first SyncConnected event.
        ZooKeeper zooKeeper = new ZooKeeper(address, SESSION_TIMEOUT, event -> {
            if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
                connected.countDown();
            }
        });
        // On timeout, the half-open session is closed before throwing, so the caller never
        // receives an unconnected client.
        if (!connected.await(SESSION_TIMEOUT, TimeUnit.MILLISECONDS)) {
            zooKeeper.close();
            throw new IOException("连接zk超时 > address: " + address);
        }
        return zooKeeper;
    }
}
