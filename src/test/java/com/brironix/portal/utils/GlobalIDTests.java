/*
 * Checks GlobalID against a live Redis. Ids must increase and carry this server's id, and the
 * server-id lease must follow ownership by UUID. Current SERVERID and UUID values are read and
 * swapped through GlobalID's static LockMap. Any swap is restored before leaving, so the running
 * instance keeps its lease.
 */
package com.brironix.portal.utils;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.AopTestUtils;

@SpringBootTest
class GlobalIDTests {

    @Autowired
    private GlobalID globalID;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void idsAreDistinctIncreasingAndCarryTheServerId() {
        long first = globalID.aLongId();
        long second = globalID.aLongId();
        long servid = Long.parseLong(GlobalID.LockMap.get("SERVERID"));
        assertThat(second).isGreaterThan(first);
        // Bits 10 to 21 of an id, masked with 4095 (12 bits), hold the server id. So with server
        // id 5, (id >> 10) & 4095 equals 5.
        assertThat((first >> 10) & 4095).isEqualTo(servid);
        assertThat((second >> 10) & 4095).isEqualTo(servid);
    }

    @Test
    void serverIdLeaseRules() {
        String mine = globalID.nextServIDLua();
        String uuid = GlobalID.LockMap.get("UUID");
        GlobalID target = AopTestUtils.getUltimateTargetObject(globalID);
        try {
            // A fresh UUID makes this instance look like a different owner. Renewal then finds
            // nothing to renew and returns null. The next request is also handed an id other than
            // the one still leased under the original UUID.
            GlobalID.LockMap.put("UUID", IdUtil.simpleUUID());
            assertThat(target.renewalServIDLua()).isNull();
            assertThat(globalID.nextServIDLua()).isNotEqualTo(mine);
        } finally {
            GlobalID.LockMap.put("UUID", uuid);
            GlobalID.LockMap.put("SERVERID", mine);
        }
        assertThat(globalID.nextServIDLua()).isEqualTo(mine);

        String idKey = GlobalID.LOCK_NAME + ":" + mine;
        // The TTL is cut to 5 seconds, so a remaining expiry above 100 seconds shows that renewal
        // pushed it back out.
        redisTemplate.expire(idKey, 5, TimeUnit.SECONDS);
        assertThat(target.renewalServIDLua()).isEqualTo(mine);
        assertThat(redisTemplate.getExpire(idKey)).isGreaterThan(100);
    }
}
