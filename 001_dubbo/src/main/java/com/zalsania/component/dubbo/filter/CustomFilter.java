/*
 * Consumer-side filter, active for the consumer group and also named in the consumer defaults. It
 * logs the interface and method name at debug level around each delegated call and returns the
 * result unchanged.
 */
package com.zalsania.component.dubbo.filter;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Activate(group = {"consumer"})
public class CustomFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(CustomFilter.class);
    public static final String NAME = "custom";

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        log.debug("invoke start > method: {}{}", invoker.getInterface().getName(), invocation.getMethodName());

        // If the call throws, the end log is skipped and the exception propagates unchanged.
        Result res = invoker.invoke(invocation);

        log.debug("invoke end > method :{}{}", invoker.getInterface().getName(), invocation.getMethodName());
        return res;
    }
}
