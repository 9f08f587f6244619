package com.zalsania.component.web.handler;

import org.springframework.stereotype.Component;

/**
 * 错误提示页
 */
@Component
public class SimplePage {

    /**
     * @param title 标题
     * @param info  提示信息
     * @return a small HTML page showing the title and the message
     */
    public String getPage(String title, String info) {
        // Title and info are placed in the markup as given, the title twice.
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + info + "</p></body></html>";
    }
}
