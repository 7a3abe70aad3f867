/*
 * Builds the one RedissonClient bean, connected to a single Redis server. The host, the port and
 * an optional password come from Spring properties. Timeout, retry and pool sizes come from
 * RedisConstant. Spring shuts the client down when the context closes.
 */
package com.brironix.portal.component.redis;

import com.brironix.portal.constants.RedisConstant;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.SingleServerConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * Redisson配置（单机模式）
 */
@Configuration
public class RedissonConfiguration {

    @Value("${spring.redis.host}")
    private String host;

    @Value("${spring.redis.port}")
    private int port;

    /**
     * If the property is missing, this resolves to an empty value, and the hasText check below
     * then sends no password.
     */
    @Value("${spring.redis.password:}")
    private String password;

    /**
     * Calling shutdown on context close releases Redisson's connections and threads along with the
     * application.
     */
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient() {
        Config config = new Config();
        SingleServerConfig server = config.useSingleServer()
                .setAddress("redis://" + host + ":" + port)
                .setIdleConnectionTimeout(RedisConstant.REDISSON_IDLECONNECTIONTIMEOUT)
                .setConnectTimeout(RedisConstant.REDISSON_CONNECTTIMEOUT)
                .setTimeout(RedisConstant.REDISSON_TIMEOUT)
                .setRetryAttempts(RedisConstant.REDISSON_RETRYATTEMPTS)
                .setRetryInterval(RedisConstant.REDISSON_RETRYINTERVAL)
                .setSubscriptionsPerConnection(RedisConstant.REDISSON_SUBSCRIPTIONSPERCONNECTION)
                .setSubscriptionConnectionMinimumIdleSize(RedisConstant.REDISSON_SUBSCRIPTIONCONNECTIONMINIMUMIDLESIZE)
                .setSubscriptionConnectionPoolSize(RedisConstant.REDISSON_SUBSCRIPTIONCONNECTIONPOOLSIZE)
                .setConnectionMinimumIdleSize(RedisConstant.REDISSON_CONNECTIONMINIMUMIDLESIZE)
                .setConnectionPoolSize(RedisConstant.REDISSON_CONNECTIONPOOLSIZE);
        // A blank or whitespace-only password is skipped, so a server without authentication is
        // never sent one.
        if (StringUtils.hasText(password)) {
            server.setPassword(password);
        }
        return Redisson.create(config);
    }
}
