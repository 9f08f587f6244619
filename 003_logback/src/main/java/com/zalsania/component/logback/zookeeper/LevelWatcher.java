package com.zalsania.component.logback.zookeeper;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.zalsania.component.core.base.BaseClass;

import java.util.List;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zk监听logback动态调整日志信息
 **/
public class LevelWatcher extends BaseClass implements Watcher {

    private static final Logger log = LoggerFactory.getLogger(LevelWatcher.class);

    private static final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

    private ZooKeeper zooKeeper;

    public LevelWatcher(ZooKeeper zooKeeper) {
        this.zooKeeper = zooKeeper;
    }

    @Override
    public void process(WatchedEvent event) {
        String rootPath = LogbackRunner.ZK_LOGBACK_ROOT;
        // ZooKeeper watches fire once; events for other paths or types are ignored, and the watch
        // is set again on each root data change before the children are read, so an error while
        // reading them does not end the watching.
        if (!rootPath.equals(event.getPath()) || !Event.EventType.NodeDataChanged.equals(event.getType())) {
            return;
        }
        try {
            //监听
            zooKeeper.exists(rootPath, this);
            // 父节点发生了变化
            // 获取所有子节点（一级子节点）
            List<String> children = zooKeeper.getChildren(rootPath, false);
            // 遍历
            for (String name : children) {
                // Each child node name is used as the logger name, and its data is the level text.
                String path = rootPath + "/" + name;
                //获取节点的数据
                byte[] data = zooKeeper.getData(path, false, null);
                // A node made without data holds null, read as blank.
                setLogbackLevel(name, data == null ? null : new String(data));
            }
        } catch (InterruptedException | KeeperException e) {
            log.error("LogbackWatcher error", e);
        }
    }

    //根据name和leve 改变logback
    private void setLogbackLevel(String name, String level) {
        log.info("change logback level > name: {}, level: {}", name, level);
        // Blank data clears the logger's own level so it inherits from its parent; text Logback
        // does not recognise falls back to DEBUG.
        context.getLogger(name).setLevel(notBlank(level) ? Level.valueOf(level) : null);
    }

}
