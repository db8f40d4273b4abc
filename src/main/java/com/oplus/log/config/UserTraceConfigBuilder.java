/*
 * Fluent builder for LogConfigDto, where each setter stores its value and returns the builder so
 * calls chain. build creates a new LogConfigDto and fills in the stored level and console.
 * DynConfigManager uses it to make its default config from the local console and file log levels.
 */
package com.oplus.log.config;

import dto.LogConfigDto;

/**
 * UserTraceConfig 构造工厂
 */
public class UserTraceConfigBuilder {
    private int level;
    private int console;
    private int maxLogSize;

    public LogConfigDto build() {
        LogConfigDto config = new LogConfigDto();
        config.level = level;
        config.console = console;
        return config;
    }

    public int getLevel() {
        return level;
    }

    public UserTraceConfigBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getConsole() {
        return console;
    }

    public UserTraceConfigBuilder setConsole(int console) {
        this.console = console;
        return this;
    }

    public int getMaxLogSize() {
        return maxLogSize;
    }

    public UserTraceConfigBuilder setMaxLogSize(final int maxLogSize) {
        this.maxLogSize = maxLogSize;
        return this;
    }
}
