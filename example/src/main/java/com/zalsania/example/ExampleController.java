package com.zalsania.example;

import ch.qos.logback.classic.Logger;

import com.alibaba.dubbo.config.annotation.Reference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsania.component.core.util.page.Pagination;
import com.zalsania.component.logback.zookeeper.LogbackService;
import com.zalsania.component.web.base.BaseController;

import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

/**
 * One endpoint per part; errors are answered by 006_web's ControllerExceptionHandler.
 */
@RestController
public class ExampleController extends BaseController {

    /**
     * Remote scope: the call goes over the network through the consumer's custom cluster and filter.
     */
    @Reference(parameters = {"scope", "remote"})
    private EchoService echoService;

    @Autowired
    private LogbackService logbackService;

    @Autowired
    private ExampleMapper exampleMapper;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * 006_web: the JSON envelope (JSONP with callback=...); a blank name is refused.
     */
    @GetMapping("/hello")
    public String hello(String name) throws Exception {
        checkNotNullOrBlank(name);
        // Map.of throws on a null value, so the check above must run first to keep name non-null.
        return ajaxToJson(objectMapper.writeValueAsString(Map.of("name", name)), "你好, " + name, 1, null);
    }

    /**
     * 002_freemarker
     */
    @GetMapping("/page")
    public ModelAndView page() {
        return new ModelAndView("index");
    }

    /**
     * 003_logback: a page of the loggers whose name contains name.
     */
    @GetMapping("/loggers")
    public String loggers(String name, @RequestParam(defaultValue = "1") int pageNo) throws Exception {
        // Page size is fixed at 20; with pageNo counting from 1, page 2 holds matches 21 to 40.
        Pagination<Logger> page = logbackService.findPage(name, pageNo, 20);
        // Each logger becomes "name: level"; a logback logger without its own level prints "null"
        // there.
        Map<String, Object> data = Map.of("totalCount", page.getTotalCount(), "list", page.getList().stream()
                .map(logger -> logger.getName() + ": " + logger.getLevel()).collect(Collectors.toList()));
        return ajaxToJson(objectMapper.writeValueAsString(data));
    }

    /**
     * 003_logback: sets a logger's level on every instance through ZooKeeper (blank level: inherit).
     */
    @GetMapping("/level")
    public String level(String name, @RequestParam(defaultValue = "") String level) throws Exception {
        checkNotNullOrBlank(name);
        logbackService.changeLevel(name, level);
        return ajaxToJson();
    }

    /**
     * 001_dubbo
     */
    @GetMapping("/echo")
    public String echo(@RequestParam(defaultValue = "hello") String text) throws Exception {
        // The plain string reply is serialized into a JSON string literal before wrapping.
        return ajaxToJson(objectMapper.writeValueAsString(echoService.echo(text)));
    }

    /**
     * 004_mybatis and 005_redis: the row from MariaDB, then from Redis until the cache's flush interval.
     */
    @GetMapping("/user")
    public String user(@RequestParam(defaultValue = "1") int id) throws Exception {
        // With no matching row findUser returns null, which ObjectMapper writes as JSON null.
        return ajaxToJson(objectMapper.writeValueAsString(exampleMapper.findUser(id)));
    }
}
