/*
 * Static, process-wide holder for a ModelSettings value and an enabled flag, set together by
 * configure.
 */
package com.vk.dto;

public final class ModelConfig {

    public static ModelSettings config;

    public static boolean enabled;

    public static void configure(ModelSettings config, boolean enabled) {
        ModelConfig.enabled = enabled;
        ModelConfig.config = config;
    }

}
