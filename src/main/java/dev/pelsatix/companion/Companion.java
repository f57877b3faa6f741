/*
 * Declares the mod's entry class under the id server_mechanics; it has no members.
 */
package dev.pelsatix.companion;

import net.neoforged.fml.common.Mod;

@Mod("server_mechanics")
public final class Companion {
}
