/*
 * Base for controllers, giving them the current request and response, JSON reply building, session
 * helpers and argument checks. Spring sets request and response through the setters, and the JSON
 * and session helpers read the request field, so a subclass must be used as a Spring bean.
 * ajaxToJson wraps a caller-supplied data string in a status/data/info/code object, optionally as
 * a JSONP call. The check methods throw ArgumentsInvalidException, which
 * ControllerExceptionHandler turns into a code 400 reply.
 */
package com.zalsania.component.web.base;

import com.zalsania.component.core.base.BaseClass;
import com.zalsania.component.core.exception.ArgumentsInvalidException;
import com.zalsania.component.core.util.UnicodeUtils;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;

/**
 * 每个Controller需要继承的类
 *
 */
@Component("baseController")
public class BaseController extends BaseClass {

    private static final Logger log = LoggerFactory.getLogger(BaseController.class);

    protected HttpServletRequest request;

    protected HttpServletResponse response;

    protected String getClientInfo() {
        return request.getHeader("User-Agent");
    }

    protected String ajaxToJson() {
        return ajaxToJson(null, "", 1, null);
    }

    protected String ajaxToJson(String jsonString) {
        return ajaxToJson(jsonString, "", 1, null);
    }

    /**
     * Failure reply with status 0, no data, and the given code and message.
     */
    protected String ajaxToJson(Integer code, String info) {
        return ajaxToJson(null, info, 0, code);
    }


    /**
     * @param jsonString 数据
     * @param info       自定义消息
     * @param status     结果状态 [1 成功 / 0 失败]
     * @param code       错误码
     * @return json
     */
    public String ajaxToJson(String jsonString, String info, Integer status, Integer code) {
        String json = "";
        String callBack = request.getParameter("callback");
        // 只接受合法的JS函数名作为JSONP回调
        if (callBack != null && !callBack.matches("[A-Za-z_$][\\w$.]*")) {
            callBack = null;
        }
        // A callback such as cb or app.cb passes the check and gives cb({...}); with no callback
        // the object is returned bare.
        if (notBlank(callBack)) {
            json += callBack + "(";
        }

        // jsonString is inserted as is, so it must already be valid JSON, and null prints as null.
        // For example, ajaxToJson(null, null, 0, 404) yields
        // {"status":0,"data":null,"info":"","code":404}.
        json += "{\"status\":" + status + ",\"data\":" + jsonString + ",\"info\":\""
                + (info == null ? "" : UnicodeUtils.toEncodedUnicode(info.trim(), false))
                + "\",\"code\":" + code + "}";

        if (notBlank(callBack)) {
            json += ")";
        }
        return json;
    }


    public HttpServletRequest getRequest() {
        return request;
    }

    @Autowired
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * Injection is optional, so response may stay null.
     */
    @Autowired(required = false)
    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    /**
     * getSession() creates a session if none exists, so even a read can start one.
     */
    protected Object getFromSession(String key) {
        return request.getSession().getAttribute(key);
    }

    protected Object getFromSession(String key, Object defaultVal) {
        Object val = getFromSession(key);
        return val == null ? defaultVal : val;
    }

    protected void set2Session(String key, Serializable val) {
        request.getSession().setAttribute(key, val);
    }

    protected void removeFromSession(String key) {
        request.getSession().removeAttribute(key);
    }

    /**
     * An empty or null argument array checks nothing. The first value that is null or has blank
     * text throws ArgumentsInvalidException.
     */
    protected void checkNotNullOrBlank(Object... params) {
        if (params != null && params.length > 0) {
            for (Object param : params)
                if (param == null || isBlank(param.toString()))
                    throw new ArgumentsInvalidException("参数提交不完整, 请检查");
        }
    }

    /**
     * Logs every binding error at warn level before throwing, so the details reach the log while
     * the client gets only the generic message.
     */
    protected void checkBindResult(BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            log.warn("checkBindResult : {}", bindingResult.getAllErrors());
            throw new ArgumentsInvalidException("参数有误, 请检查");
        }
    }

}
