/*
 * Starts the full Spring context and checks several pieces against a live Redis. It checks that
 * Redisson reaches every node and that GlobalID's renewal job is registered with the scheduler. It
 * checks that the distributed locker keeps other threads out of a held key only. It checks that
 * the Feign interceptor copies caller headers only while a request is bound. It also checks that
 * MyPage binds paging, ordering and entity fields from JSON.
 */
package com.brironix.portal;

import static org.assertj.core.api.Assertions.assertThat;

import com.brironix.portal.component.feign.FeignConfiguration;
import com.brironix.portal.component.redis.RedisDistributedLocker;
import com.brironix.portal.constants.SysConstant;
import com.brironix.portal.domain.MyPage;
import com.brironix.portal.utils.GlobalID;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import feign.RequestTemplate;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SpringBootTest
class PortalApplicationTests {

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private ScheduledTaskHolder scheduledTaskHolder;

    @Autowired
    private RedisDistributedLocker locker;

    @Autowired
    private FeignConfiguration feignConfiguration;

    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void serviceStartsWithRedissonAndScheduledRenewal() {
        // pingAll is true only when every node in the group answers.
        assertThat(redissonClient.getNodesGroup().pingAll()).isTrue();
        // Spring lists a scheduled method by its class and method name, so the prefix match finds
        // the renewalServIDLua job.
        assertThat(scheduledTaskHolder.getScheduledTasks())
                .anyMatch(task -> task.toString().startsWith(GlobalID.class.getName() + ".renewalServIDLua"));
    }

    @Test
    void lockKeepsOtherThreadsOutUntilUnlocked() {
        locker.setLockKey("portal:test:lock");
        // The lock is taken with a lease of 10000 ms, long enough to outlast the checks that
        // follow.
        locker.lock(10000);
        // Another thread fails on the held key but succeeds on a different key, so exclusion
        // applies per key. Once this thread unlocks, the same key becomes free again.
        assertThat(tryLockInOtherThread("portal:test:lock")).isFalse();
        assertThat(tryLockInOtherThread("portal:test:other")).isTrue();
        locker.unlock();
        assertThat(tryLockInOtherThread("portal:test:lock")).isTrue();
    }

    /**
     * Runs the attempt on a separate pool thread with zero wait, so a held lock makes it fail at
     * once. A lock it does get is released straight away so it leaves nothing held. join blocks
     * until the answer is known.
     */
    private boolean tryLockInOtherThread(String lockKey) {
        return CompletableFuture.supplyAsync(() -> {
            locker.setLockKey(lockKey);
            boolean locked = locker.tryLock(0, 10000, TimeUnit.MILLISECONDS);
            if (locked) {
                locker.unlock();
            }
            return locked;
        }).join();
    }

    @Test
    void feignRelaysCallerHeadersOnlyWithinARequest() {
        // No request is bound to this thread yet, so apply has nothing to copy and the template
        // must stay without headers.
        RequestTemplate outside = new RequestTemplate();
        feignConfiguration.apply(outside);
        assertThat(outside.headers()).isEmpty();

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(SysConstant.KLB_USER_ID, "7");
        request.addHeader(SysConstant.KLB_RPC_ID, "rpc-1");
        request.addHeader(SysConstant.KLB_USER_ADMIN, "true");
        // Binds the mock request to the current thread, where the interceptor looks for it. The
        // finally block unbinds it so later tests on this thread start without a request.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            RequestTemplate template = new RequestTemplate();
            feignConfiguration.apply(template);
            assertThat(template.headers().get(SysConstant.KLB_USER_ID)).containsExactly("7");
            assertThat(template.headers().get(SysConstant.KLB_RPC_ID)).containsExactly("rpc-1");
            assertThat(template.headers().get(SysConstant.KLB_USER_ADMIN)).containsExactly("true");
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    @Test
    void pageBindsFromRequestJson() throws Exception {
        MyPage<Map<String, String>> page = objectMapper.readValue("{\"current\":3,\"size\":20,"
                + "\"orders\":[{\"column\":\"id\",\"asc\":false}],\"countId\":\"countAll\",\"maxLimit\":50,"
                + "\"entity\":{\"name\":\"a\"}}", new TypeReference<MyPage<Map<String, String>>>() {});
        // With current 3 and size 20, the offset skips the first two pages: (3 - 1) * 20 = 40.
        assertThat(page.offset()).isEqualTo(40);
        assertThat(page.orders()).singleElement()
                .satisfies(order -> assertThat(order.getColumn()).isEqualTo("id"))
                .satisfies(order -> assertThat(order.isAsc()).isFalse());
        assertThat(page.countId()).isEqualTo("countAll");
        // The JSON number 50 is compared as the long 50L.
        assertThat(page.maxLimit()).isEqualTo(50L);
        assertThat(page.getEntity()).containsEntry("name", "a");
    }
}
