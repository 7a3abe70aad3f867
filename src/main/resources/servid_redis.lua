-- 分布式机器id（0-4095）
-- KEYS[1] 键前缀, KEYS[2] 进程uuid, KEYS[3] 租期（秒）, KEYS[4] 有则为续期（秒）
local owner = KEYS[1] .. ':uuid:' .. KEYS[2]
local id = redis.call('GET', owner)
if KEYS[4] then
    if not id then
        return nil
    end
    redis.call('EXPIRE', owner, KEYS[4])
    redis.call('EXPIRE', KEYS[1] .. ':' .. id, KEYS[4])
    return id
end
if id then
    return id
end
for i = 0, 4095 do
    if redis.call('SET', KEYS[1] .. ':' .. i, KEYS[2], 'NX', 'EX', KEYS[3]) then
        redis.call('SET', owner, i, 'EX', KEYS[3])
        return tostring(i)
    end
end
return nil
