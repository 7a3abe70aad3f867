package com.brironix.portal.component.redis;

import cn.hutool.core.util.IdUtil;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class RedisDistributedLocker {

    @Autowired
    private RedissonClient redissonClient;

    private RLock rlock = null;

    private String lockKey;


    public String getLockKey() {
        if (StringUtils.isEmpty(lockKey)) {
            lockKey = IdUtil.simpleUUID();
        }
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public RLock lock() {
        rlock = redissonClient.getLock(getLockKey());
        rlock.lock();
        return rlock;
    }

    public RLock lock(long leaseTime) {
        rlock = redissonClient.getLock(getLockKey());
        rlock.lock(leaseTime, TimeUnit.MILLISECONDS);
        return rlock;
    }

    public RLock lock(TimeUnit unit, long timeout) {
        rlock = redissonClient.getLock(getLockKey());
        rlock.lock(timeout, unit);
        return rlock;
    }

    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) {
        rlock = redissonClient.getLock(getLockKey());
        try {
            return rlock.tryLock(waitTime, leaseTime, unit);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void unlock() {
        rlock.unlock();
    }
}
