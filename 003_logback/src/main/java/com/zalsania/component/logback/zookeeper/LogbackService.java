/*
 * Lists the loggers of the Logback context a page at a time, and changes a logger's level through
 * ZooKeeper rather than directly. It writes the level into a child node under the root, then
 * rewrites the root's data. That root change is the event LevelWatcher reacts to by reading every
 * child and applying its level.
 */
package com.zalsania.component.logback.zookeeper;

import ch.qos.logback.classic.LoggerContext;

import com.zalsania.component.core.base.BaseClass;
import com.zalsania.component.core.util.page.Pagination;
import com.zalsania.component.core.util.page.SimplePage;
import com.zalsania.component.zookeeper.ZkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LogbackService extends BaseClass {

    private static final Logger log = LoggerFactory.getLogger(LogbackService.class);

    private static final LoggerContext loggerContext = (LoggerContext)
            LoggerFactory.getILoggerFactory();

    /**
     * 分页展示所有的logger
     *
     * @param name     过滤名称
     * @param pageNo   页码
     * @param pageSize 每页记录数
     **/
    public Pagination<ch.qos.logback.classic.Logger> findPage(String name, int pageNo, int pageSize) {
        List<ch.qos.logback.classic.Logger> list = loggerContext.getLoggerList();
        // A blank name keeps all loggers; otherwise the match is a case-sensitive substring, so
        // "web" keeps "com.web.Api" but not "com.Web.Api".
        if (notBlank(name)) {
            list = list.stream().filter(logger -> logger.getName().contains(name)).collect(Collectors.toList());
        }
        //分页
        Pagination<ch.qos.logback.classic.Logger> pagination = new Pagination<>(pageNo, pageSize, list.size());
        // A page past the end starts at the end and so comes out empty.
        int startIndex = Math.min(SimplePage.getStart(pageNo, pageSize), list.size());
        // Copy the sublist so the page does not hold a view of the full list.
        pagination.setList(new ArrayList<>(list.subList(startIndex, Math.min(startIndex + pageSize, list.size()))));
        return pagination;
    }

    /**
     * 创建节点或者更新节点，触发监听
     *
     * @param name  logger名称
     * @param level 日志级别
     * @throws IOException
     * @throws KeeperException
     * @throws InterruptedException
     */
    public void changeLevel(String name, String level) throws IOException, KeeperException, InterruptedException {
        // This call opens its own connection and closes it in finally, whether the write succeeds
        // or throws.
        ZooKeeper zooKeeper = null;
        try {
            zooKeeper = ZkUtils.getInstance().getZooKeeper();
            String path = LogbackRunner.ZK_LOGBACK_ROOT + "/" + name;
            // The level is stored as bytes in the platform charset, the same charset LevelWatcher
            // decodes them with.
            Stat stat = zooKeeper.exists(path, false);
            if (stat == null) {
                //创建节点
                zooKeeper.create(path, level.getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
                log.info("createNew node: {}", path);
            } else {
                //更新节点
                zooKeeper.setData(path, level.getBytes(), stat.getVersion());
                log.info("updateData node: {}", path);
            }
            //修改根(变化)，一定会被watch到
            stat = zooKeeper.exists(LogbackRunner.ZK_LOGBACK_ROOT, false);
            // Only a data change on the root triggers LevelWatcher, so writing the child alone
            // would not apply the level. The data written, the time in milliseconds, is never read
            // by the watcher.
            zooKeeper.setData(LogbackRunner.ZK_LOGBACK_ROOT, String.valueOf(System.currentTimeMillis()).getBytes(), stat.getVersion());
        } finally {
            if (zooKeeper != null) {
                zooKeeper.close();
            }
        }

    }
}
