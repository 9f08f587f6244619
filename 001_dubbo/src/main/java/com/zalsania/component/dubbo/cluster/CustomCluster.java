package com.zalsania.component.dubbo.cluster;

import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.cluster.Cluster;
import com.alibaba.dubbo.rpc.cluster.Directory;

/**
 * Cluster whose invokers turn "no provider" failures into ServiceUnavailableException.
 */
public class CustomCluster implements Cluster {

    /**
     * Extension name under META-INF/dubbo, by which the consumer config selects this cluster.
     */
    public static final String NAME = "custom";

    @Override
    public <T> Invoker<T> join(Directory<T> directory) throws RpcException {
        return new CustomClusterInvoker<>(directory);
    }
}
