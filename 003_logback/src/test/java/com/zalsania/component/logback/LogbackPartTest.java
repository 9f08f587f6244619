/*
 * Tests the logback part against an in-process ZooKeeper. A level change made through
 * LogbackService must reach the watching logger, and findPage must filter loggers by name and page
 * them. The server starts inside the DynamicPropertySource method, which runs before the context
 * is built, so zookeeper.address already points at it when the context starts.
 */
package com.zalsania.component.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.zalsania.component.core.util.page.Pagination;
import com.zalsania.component.logback.zookeeper.LogbackRunner;
import com.zalsania.component.logback.zookeeper.LogbackService;
import com.zalsania.component.zookeeper.ZkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.ZooKeeper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(classes = LogbackPartTest.App.class)
class LogbackPartTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    private static TestingServer zookeeper;

    @DynamicPropertySource
    static void zookeeperAddress(DynamicPropertyRegistry registry) throws Exception {
        zookeeper = new TestingServer();
        registry.add("zookeeper.address", zookeeper::getConnectString);
    }

    @AfterAll
    static void stopZookeeper() throws Exception {
        zookeeper.close();
    }

    @Autowired
    private LogbackService logbackService;

    @Test
    void changeLevelReachesTheWatchingInstance() throws Exception {
        ZooKeeper zooKeeper = ZkUtils.getInstance().getZooKeeper();
        // exists returns null for a missing node, so a non-null result shows the root node was
        // created while the application started.
        assertNotNull(zooKeeper.exists(LogbackRunner.ZK_LOGBACK_ROOT, false));
        zooKeeper.close();

        Logger logger = (Logger) LoggerFactory.getLogger("component.test.level");
        // The change reaches the logger through ZooKeeper rather than directly, so each check has
        // to wait for it.
        logbackService.changeLevel(logger.getName(), "WARN");
        awaitLevel(logger, Level.WARN);
        logbackService.changeLevel(logger.getName(), "ERROR");
        awaitLevel(logger, Level.ERROR);
        // An empty level clears the logger's own level, leaving null so that the logger inherits
        // from its parent.
        logbackService.changeLevel(logger.getName(), "");
        awaitLevel(logger, null);
    }

    /**
     * Polls at most 100 times, 100 ms apart, so a change has about 10 seconds to arrive before the
     * assertion reports the level actually set.
     */
    private void awaitLevel(Logger logger, Level level) throws InterruptedException {
        for (int i = 0; i < 100 && logger.getLevel() != level; i++) {
            Thread.sleep(100);
        }
        assertEquals(level, logger.getLevel());
    }

    @Test
    void findPageFiltersAndPages() {
        for (String name : new String[]{"a", "b", "c"}) {
            // Creating these loggers puts them into the logback context that findPage searches.
            LoggerFactory.getLogger("component.page." + name);
        }
        // Three loggers match with page size 2: page 1 holds 2, page 2 holds 1, and page 3 is an
        // empty list.
        Pagination<Logger> first = logbackService.findPage("component.page.", 1, 2);
        Pagination<Logger> second = logbackService.findPage("component.page.", 2, 2);
        assertEquals(3, first.getTotalCount());
        assertEquals(2, first.getList().size());
        List<Logger> all = new ArrayList<>(first.getList());
        all.addAll(second.getList());
        assertEquals(3, all.stream().distinct().filter(l -> l.getName().contains("component.page.")).count());
        assertEquals(List.of(), logbackService.findPage("component.page.", 3, 2).getList());

        int loggers = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLoggerList().size();
        // A blank filter matches every logger, so the total equals the logger count taken just
        // before.
        Pagination<Logger> unfiltered = logbackService.findPage(" ", 1, 2);
        assertEquals(loggers, unfiltered.getTotalCount());
        assertEquals(2, unfiltered.getList().size());
    }
}
