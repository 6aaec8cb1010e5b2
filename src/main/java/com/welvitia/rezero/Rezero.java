package com.welvitia.rezero;

import com.welvitia.rezero.entity.ModEntities;
import com.welvitia.rezero.entity.ShadowEntity;
import com.welvitia.rezero.entity.ShadowEntityRenderer;
import com.welvitia.rezero.sounds.ModSounds;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * Mod entry point. It registers content registries, listeners and the COMMON config spec on the
 * mod bus.
 */
@Mod(Rezero.MODID)
public class Rezero {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "rezero";
    // Directly reference a slf4j logger
    private static final Logger LOGGER = LogUtils.getLogger();

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public Rezero(IEventBus modEventBus, ModContainer modContainer) {
        // Register the commonSetup method for modloading
        modEventBus.addListener(this::commonSetup);

        // Register sound events
        ModSounds.SOUNDS.register(modEventBus);

        // Register entities
        ModEntities.ENTITIES.register(modEventBus);

        // Register entity attributes
        modEventBus.addListener(this::registerEntityAttributes);

        // Register config
        modEventBus.addListener(Config::onLoad);

        // Register ourselves for server and other game events we are interested in.
        // Note that this is necessary if and only if we want *this* class (Rezero) to respond directly to events.
        // Do not add this line if there are no @SubscribeEvent-annotated functions in this class, like onServerStarting() below.
        NeoForge.EVENT_BUS.register(this);

        // Register our mod's ModConfigSpec so that FML can create and load the config file for us
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * A living entity type needs its attribute set registered through this event. Without it,
     * creating a ShadowEntity fails.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.SHADOW_ENTITY.get(), ShadowEntity.createAttributes().build());
    }

    /**
     * Only logs the settings. It reads the Config statics, so it shows defaults if onLoad has not
     * run yet.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("=== Re:Zero Return by Death Mod ===");
        if (Config.enableReturnByDeath) {
            LOGGER.info("Return by Death system: ENABLED");
            // Dividing by 1200.0 gives minutes, since 20 ticks times 60 seconds is 1200. The
            // default 12000 logs as 10.0.
            LOGGER.info("  Checkpoint interval: {} ticks ({} minutes)",
                Config.checkpointInterval, Config.checkpointInterval / 1200.0);
            // The value is stored as a fraction, so 0.5 logs as 50.0%.
            LOGGER.info("  Health requirement: {}%", Config.healthRequirementPercent * 100);
            LOGGER.info("  Require solid block: {}", Config.requireSolidBlock);
            LOGGER.info("  Max tracked chunks: {}", Config.maxTrackedChunks);
        } else {
            LOGGER.warn("Return by Death system: DISABLED");
        }
    }

    /**
     * This is an instance method, so it only fires because the constructor registers this object
     * on NeoForge.EVENT_BUS.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Server starting - Return by Death system ready");
        if (Config.enableReturnByDeath) {
            LOGGER.info("Checkpoints will be created every {} minutes", Config.checkpointInterval / 1200.0);
        }
    }

    // This class will not load on dedicated servers. Accessing client side code from here is safe.
    @EventBusSubscriber(modid = MODID, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The renderer is bound to the same entity type whose attributes are registered in
            // registerEntityAttributes.
            event.registerEntityRenderer(ModEntities.SHADOW_ENTITY.get(), ShadowEntityRenderer::new);
        }
    }
}
