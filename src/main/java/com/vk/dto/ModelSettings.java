package com.vk.dto;

/** The settings that the models run with, given to ModelConfig.configure. */
public interface ModelSettings {
}
