/*
 * Entry point of the homeessentials mod: the constructor logs start and finish and registers
 * ModCommands on the NeoForge game event bus, which subscribes its static handlers for server
 * start and command registration.
 */
package com.melsaria;

import com.melsaria.command.ModCommands;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("homeessentials")
public class MelsaRia {
    public static final String MOD_ID = "homeessentials";
    public static final Logger LOGGER = LoggerFactory.getLogger(MelsaRia.class);

    public MelsaRia(IEventBus modEventBus) {
        LOGGER.info("Home Essentials mod initializing...");

        // Register event handlers
        NeoForge.EVENT_BUS.register(ModCommands.class);

        LOGGER.info("Home Essentials mod initialized!");
    }
}
