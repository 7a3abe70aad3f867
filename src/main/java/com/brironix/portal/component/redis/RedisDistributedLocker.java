/*
 * Wraps Redisson locks behind a per-thread key. The key and the acquired lock are kept in
 * ThreadLocals, so setLockKey, then lock or tryLock, then unlock must all run on the same thread
 * and in that order. Without setLockKey, getLockKey creates a random UUID key unique to that
 * thread. Other threads only contend for the same lock if they set the same key. A key stays on
 * the thread until replaced, so later locks on a pooled thread reuse it.
 */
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

    // 单例被并发请求共用，锁与锁键按线程各自保存
    private final ThreadLocal<RLock> rlock = new ThreadLocal<>();

    private final ThreadLocal<String> lockKey = new ThreadLocal<>();


    public String getLockKey() {
        if (StringUtils.isEmpty(lockKey.get())) {
            lockKey.set(IdUtil.simpleUUID());
        }
        return lockKey.get();
    }

    public void setLockKey(String lockKey) {
        this.lockKey.set(lockKey);
    }

    public RLock lock() {
        rlock.set(redissonClient.getLock(getLockKey()));
        rlock.get().lock();
        return rlock.get();
    }

    public RLock lock(long leaseTime) {
        rlock.set(redissonClient.getLock(getLockKey()));
        // leaseTime is in milliseconds; Redisson releases the lock by itself after it expires.
        rlock.get().lock(leaseTime, TimeUnit.MILLISECONDS);
        return rlock.get();
    }

    /**
     * The unit comes first here, unlike tryLock.
     */
    public RLock lock(TimeUnit unit, long timeout) {
        rlock.set(redissonClient.getLock(getLockKey()));
        rlock.get().lock(timeout, unit);
        return rlock.get();
    }

    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) {
        rlock.set(redissonClient.getLock(getLockKey()));
        try {
            return rlock.get().tryLock(waitTime, leaseTime, unit);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void unlock() {
        // Releases the lock from this thread's last lock or tryLock call. Called before either,
        // rlock.get() is null and this throws NullPointerException.
        rlock.get().unlock();
    }
}
