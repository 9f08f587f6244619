/*
 * At application startup, takes a ZooKeeper connection from ZkUtils, makes sure the persistent
 * root node exists, then sets a one-shot watch on that root with a LevelWatcher, which sets the
 * watch again on each root data change.
 */
package com.zalsania.component.logback.zookeeper;

import com.zalsania.component.core.base.BaseClass;
import com.zalsania.component.zookeeper.ZkUtils;

import java.io.IOException;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class LogbackRunner extends BaseClass implements CommandLineRunner {

    private final static Logger log = LoggerFactory.getLogger(LogbackRunner.class);

    /**
     * Parent of one child node per logger name, each holding a level name; LevelWatcher and
     * LogbackService build their paths from it.
     */
    public static final String ZK_LOGBACK_ROOT = "/logbackLevel";

    @Autowired
    private ZkUtils zkUtils;

    private ZooKeeper zooKeeper;


    @Override
    public void run(String... args) throws IOException, KeeperException, InterruptedException {
        //获得zk连接
        zooKeeper = zkUtils.getZooKeeper();
        // The root is created before the watch is set, because creating it afterwards would fire a
        // NodeCreated event, which LevelWatcher ignores, and so use up the one-shot watch.
        checkRoot();
        //监听
        zooKeeper.exists(ZK_LOGBACK_ROOT, new LevelWatcher(zooKeeper));
    }


    /**
     * 检查是否存在根节点，没有则创建
     *
     * @throws KeeperException
     * @throws InterruptedException
     */
    private void checkRoot() throws KeeperException, InterruptedException {
        Stat stat = zooKeeper.exists(ZK_LOGBACK_ROOT, false);
        // A missing root is created with empty data and an open ACL; an existing root is left as
        // it is.
        if (stat == null) {
            //参数1   要创建节点的目录
            //参数2   节点要保存的数据
            //参数3   节点的访问权限
            //参数4   要创建的节点类型
            zooKeeper.create(ZK_LOGBACK_ROOT, new byte[]{}, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            log.info("[ZooKeeper] Create logback rootPath > node : {}", ZK_LOGBACK_ROOT);
        }
    }

}
