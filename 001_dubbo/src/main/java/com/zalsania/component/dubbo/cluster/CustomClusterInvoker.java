/*
 * Failover invoker that CustomCluster.join builds for consumer calls. It overrides only the
 * provider listing, so retries and provider selection stay with the parent class.
 */
package com.zalsania.component.dubbo.cluster;

import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.cluster.Directory;
import com.alibaba.dubbo.rpc.cluster.support.FailoverClusterInvoker;
import com.zalsania.component.dubbo.exception.ServiceUnavailableException;

import java.util.List;

public class CustomClusterInvoker<T> extends FailoverClusterInvoker<T> {

    public CustomClusterInvoker(Directory<T> directory) {
        super(directory);
    }

    @Override
    protected List<Invoker<T>> list(Invocation invocation) throws RpcException {
        try {
            return super.list(invocation);
        } catch (RpcException e) {
            String message = e.getMessage();
            // The error is matched by message prefix. A null or other message rethrows the
            // original, and a match wraps it as the cause of ServiceUnavailableException.
            if (null != message && message.startsWith("No provider available")) {
                throw new ServiceUnavailableException("No provider available", e);
            } else {
                throw e;
            }
        }
    }
}
