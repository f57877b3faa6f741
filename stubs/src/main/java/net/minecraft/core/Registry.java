// Stand-in for Minecraft's Registry: entries by key.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public record Registry<T>(Map<ResourceKey<?>, T> entries) {}
