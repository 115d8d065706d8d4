// Stand-in of the host platform's manager of its Redis client: a real Redisson client on the address of the setting redis.address, not the real thing.
package com.torneno.redisson;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;

public final class RedissonClientManager {
    private static RedissonClientManager instance;
    private final RedissonClient client;

    private RedissonClientManager(String address) {
        Config config = new Config();
        config.useSingleServer().setAddress(address);
        this.client = Redisson.create(config);
    }

    public static synchronized RedissonClientManager getInstance() {
        if (instance == null) {
            instance = new RedissonClientManager(ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getRedisAddress());
        }
        return instance;
    }

    public String getServiceKeyPrefix() {
        return "host:";
    }

    public RedissonClient getClient() {
        return client;
    }
}
