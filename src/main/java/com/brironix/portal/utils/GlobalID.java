/*
 * Builds 64-bit ids from a millisecond timestamp, a machine id leased through a Redis Lua script,
 * and a sequence within the millisecond. nextServIDLua runs servid_redis.lua with a lock name, a
 * UUID made once per process, and a timeout. Whatever string the script returns becomes the
 * machine id. renewalServIDLua reruns the script every two minutes with the same UUID. State lives
 * in static HashMaps shared by every instance. aLongId calls nextServIDLua on every call, so each
 * id costs one Redis round trip.
 */
package com.brironix.portal.utils;

import cn.hutool.core.util.IdUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scripting.support.ResourceScriptSource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class GlobalID {
    protected static Logger logger = LoggerFactory.getLogger(GlobalID.class);

    final static String LOCK_NAME = "GLOBAL_TKEY_ID";
    final static String LOCK_TIMEOUT = "150";

    @Autowired
    private StringRedisTemplate redisTemplate;


    public static void main(String[] args) {

    }

    /**
     * timeMap holds only the last timestamp and its sequence. LockMap holds the process UUID and
     * the last server id.
     */
    static final Map<Long, Long> timeMap = new HashMap<>();
    static final Map<String, String> LockMap = new HashMap<>();

    // 毫秒时间偏移后左移22位，机器id左移10位，低位为毫秒内序号
    public synchronized Long aLongId() { //局部防止同一毫秒内产生重复
        // Minus binds tighter than shift, so this is (now - offset) << 22. For example, an elapsed
        // value of 1000 ms gives 1000 << 22 = 4194304000.
        Long curtime = System.currentTimeMillis() - 946656000650L << 22;
        // A null or non-numeric script result makes Long.valueOf throw. The id fits the 12 bits
        // between the sequence and the time only when it is below 4096.
        Long servid = Long.valueOf(nextServIDLua()) << 10;
        Long serial = timeMap.get(curtime);
        // Calls within the same millisecond get 1, 2, 3 and so on. After the sequence reaches
        // 1024, the next call restarts at 1. A new millisecond also starts at 1.
        if (serial == null || serial >= 1024) {  //10bit
            serial = 1L;    //重置
        } else {
            serial++;
        }
        // Clearing first keeps the map at a single entry.
        timeMap.clear();
        timeMap.put(curtime, serial);
        // With non-overlapping bit ranges, the sum is the same as combining the fields.
        return curtime + servid + serial;
    }


    /*
    分布式机器id
    */
    public String nextServIDLua() {
        DefaultRedisScript<String> redisScript = new DefaultRedisScript<>();
        redisScript.setScriptSource(new ResourceScriptSource(new ClassPathResource("servid_redis.lua")));
        redisScript.setResultType(String.class);
        // 同一进程内，只能锁加一个锁
        String uuid = LockMap.get("UUID");
        if (StringUtils.isEmpty(uuid)) {
            uuid = IdUtil.simpleUUID();
            LockMap.put("UUID", uuid);
        }
        List<String> keys = Arrays.asList(LOCK_NAME, uuid, LOCK_TIMEOUT);    //设置lua的参数
        String val = redisTemplate.execute(redisScript, keys);
        logger.info("nextServIDLua= {}", val);
        // An empty or null result leaves the previously stored SERVERID in place.
        if (!StringUtils.isEmpty(val)) {
            LockMap.put("SERVERID", val);
        }
        return val;
    }

    //定时更新serverID
    @Async
    @Scheduled(cron = "0 0/2 * * * *")
    public String renewalServIDLua() {
        DefaultRedisScript<String> redisScript = new DefaultRedisScript<>();
        redisScript.setScriptSource(new ResourceScriptSource(new ClassPathResource("servid_redis.lua")));
        redisScript.setResultType(String.class);
        String uuid = LockMap.get("UUID");
        if (StringUtils.isEmpty(uuid)) {
            return null;
        }
        // Passes the timeout twice, giving four arguments where nextServIDLua passes three.
        List<String> keys = Arrays.asList(LOCK_NAME, uuid, LOCK_TIMEOUT, LOCK_TIMEOUT);    //设置lua的参数
        String val = redisTemplate.execute(redisScript, keys);
        logger.info("renewalServIDLua= {}", val);
        return val;
    }


}
