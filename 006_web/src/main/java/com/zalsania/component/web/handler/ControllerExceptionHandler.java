/*
 * Turns exceptions thrown by controllers into replies that always carry HTTP 200, with the error
 * code in the body instead of the status line. Spring picks the handler for the most specific
 * matching type, so the five named exception types map to codes 400, 404, 1006, 503 and 1001.
 * Anything else falls to the Exception handler with code 500. Every handler logs the exception and
 * then calls response, which sends JSON to AJAX callers and a page string from simplePage to all
 * others.
 */
package com.zalsania.component.web.handler;

import com.zalsania.component.core.exception.ArgumentsInvalidException;
import com.zalsania.component.core.exception.NotFoundException;
import com.zalsania.component.core.exception.NotLoginException;
import com.zalsania.component.core.exception.OperationFailedException;
import com.zalsania.component.core.exception.ServiceException;
import com.zalsania.component.web.base.BaseController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Web异常处理程序
 *
 */
@RestControllerAdvice
public class ControllerExceptionHandler extends BaseController {

	/**
	 * Each logger is named after the exception class it records, so log levels can be set
	 * separately for each exception type.
	 */
	private static final Logger ARGUMENTS_LOG = LoggerFactory.getLogger(ArgumentsInvalidException.class);
	private static final Logger NOT_FOUND_LOG = LoggerFactory.getLogger(NotFoundException.class);
	private static final Logger OPER_FAILED_LOG = LoggerFactory.getLogger(OperationFailedException.class);
	private static final Logger SERVICE_LOG = LoggerFactory.getLogger(ServiceException.class);
	private static final Logger NOTLOGIN_LOG = LoggerFactory.getLogger(NotLoginException.class);
	private static final Logger EXCEPTION_LOG = LoggerFactory.getLogger(Exception.class);
	
	@Autowired
	private SimplePage simplePage;

	
	/**
	 * 非法参数异常
	 * @param e 非法参数异常
	 * @return 错误提示页
	 */
	@ExceptionHandler
	@ResponseStatus(HttpStatus.OK)
	public String argumentsHandler(ArgumentsInvalidException e) {
		ARGUMENTS_LOG.warn("参数错误", e);
		return response(e.getMessage(), 400,  "参数错误");
	}

	/**
	 * 404
	 * @param e 404
	 * @return 错误提示页
	 */
	@ExceptionHandler
	@ResponseStatus(HttpStatus.OK)
	public String notFoundHandler(NotFoundException e) {
		NOT_FOUND_LOG.warn("404", e);
		return response(e.getMessage(), 404, "NOT FOUND");
	}

	/**
	 * 操作失败
	 * @param e 操作失败
	 * @return 错误提示页
	 */
	@ExceptionHandler
	@ResponseStatus(HttpStatus.OK)
	public String failedHandler(OperationFailedException e) {
		OPER_FAILED_LOG.warn("failed", e);
		return response(e.getMessage(), 1006, "操作失败");
	}

	/**
	 * 系统服务异常
	 * @param e 系统服务异常
	 * @return 错误提示页
	 */
	@ExceptionHandler
	@ResponseStatus(HttpStatus.OK)
	public String serviceHandler(ServiceException e) {
		SERVICE_LOG.warn("service unavailable", e);
		return response(e.getMessage(),503,"503 Service Unavailable");
	}

	/**
	 * 未登入异常
	 * @param e 未登入异常
	 * @return 错误提示页
	 */
	@ExceptionHandler
	@ResponseStatus(HttpStatus.OK)
	public String loginHandler(NotLoginException e) {
		NOTLOGIN_LOG.warn("game not login", e);
		return response(e.getMessage(),1001,"未登入");
	}

	/**
	 * 未知异常
	 * @param e 未知异常
	 * @return 错误提示页
	 */
	@ExceptionHandler
	@ResponseStatus(HttpStatus.OK)
	public String exceptionHandler(Exception e) {
		// Logs at error level with the stack trace, but the client receives only the fixed text
		// System error and never the exception message.
		EXCEPTION_LOG.error("请求出错", e);
		return response("System error", 500, "未知错误");
	}

	/**
	 * Only an X-Requested-With header exactly equal to XMLHttpRequest selects JSON, where code 404
	 * gives a status 0 object with "code":404 and the title is unused. A missing or different
	 * header gets the page built from title and info.
	 */
	private String response(String info, Integer code, String title) {
		String requestType = request.getHeader("X-Requested-With");
		if (requestType != null && requestType.equals("XMLHttpRequest")) {
			return ajaxToJson(code, info);
		} else {
			return simplePage.getPage(title, info);
		}
	}
}
