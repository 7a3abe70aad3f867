/*
 * Fixed Redisson client settings: timeouts and retry intervals in milliseconds, retry and failure
 * counts, and sizes for the command and subscription connection pools. The pools are sized as
 * minimum idle 16 within 32 command connections, and 1 idle within 50 subscription connections.
 */
package com.brironix.portal.constants;

/**
 * Holds only static int constants and has no behaviour.
 */
public class RedisConstant {

    //无活动自动释放时间
    public static final int REDISSON_IDLECONNECTIONTIMEOUT = 10000;
    //ping服务超时
    public static final int REDISSON_PINGTIMEOUT = 1000;
    //连接服务超时
    public static final int REDISSON_CONNECTTIMEOUT = 1000;
    //命令超时
    public static final int REDISSON_TIMEOUT = 3000;
    //重连次数
    public static final int REDISSON_RETRYATTEMPTS = 3;
    //重连时间
    public static final int REDISSON_RETRYINTERVAL = 1500;
    //该值用于发送请求完成前的设置超时时长
    public static final int REDISSON_RECONNECTIONTIMEOUT = 3000;
    //连接失败时的尝试次数
    public static final int REDISSON_FAILEDATTEMPTS = 3;

    //以下为属性节点属性

    //单个连接最大订阅数量
    public static final int REDISSON_SUBSCRIPTIONSPERCONNECTION = 5;
    //从节点发布或订阅连接的最小空闲连接数
    public static final int REDISSON_SUBSCRIPTIONCONNECTIONMINIMUMIDLESIZE = 1;
    //最小订阅连接池大小数
    public static final int REDISSON_SUBSCRIPTIONCONNECTIONPOOLSIZE = 50;
    //最小空闲连接数
    public static final int REDISSON_CONNECTIONMINIMUMIDLESIZE = 16;
    //连线池大小
    public static final int REDISSON_CONNECTIONPOOLSIZE = 32;




}
