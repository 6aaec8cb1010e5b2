/*
 * Declares the mod's common config options on one ModConfigSpec builder and copies their values
 * into public static fields that the rest of the mod reads directly. Rezero registers SPEC as a
 * COMMON config and adds onLoad as a mod-bus listener. Until onLoad runs, each mirrored field
 * holds its Java default (false or 0), so enableReturnByDeath reads as false and the Return by
 * Death checks do nothing.
 */
package com.welvitia.rezero;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // Return by Death settings
    private static final ModConfigSpec.BooleanValue ENABLE_RETURN_BY_DEATH = BUILDER
            .comment("Enable the Return by Death system")
            .define("enableReturnByDeath", true);

    /**
     * The range 1200 to 72000 ticks spans one to sixty minutes at 20 ticks per second.
     * CheckpointManager compares its tick counter against this value.
     */
    private static final ModConfigSpec.IntValue CHECKPOINT_INTERVAL = BUILDER
            .comment("Checkpoint creation interval in ticks (20 ticks = 1 second, default: 12000 = 10 minutes)")
            .defineInRange("checkpointInterval", 12000, 1200, 72000);

    /**
     * This is compared with the fraction of online players that pass the health and footing
     * checks. At 0.0 any non-empty server qualifies, and at 1.0 every online player must pass.
     */
    private static final ModConfigSpec.DoubleValue HEALTH_REQUIREMENT_PERCENT = BUILDER
            .comment("Percentage of players required at max health for checkpoint creation (0.0-1.0, default: 0.5 = 50%)")
            .defineInRange("healthRequirementPercent", 0.5, 0.0, 1.0);

    private static final ModConfigSpec.BooleanValue REQUIRE_SOLID_BLOCK = BUILDER
            .comment("Require players to be standing on solid blocks for checkpoint creation")
            .define("requireSolidBlock", true);

    private static final ModConfigSpec.IntValue MAX_TRACKED_CHUNKS = BUILDER
            .comment("Maximum number of chunks to track for block changes per dimension (performance limit)")
            .defineInRange("maxTrackedChunks", 10000, 100, 50000);

    // Insanity Mode settings
    private static final ModConfigSpec.BooleanValue ENABLE_INSANITY_MODE = BUILDER
            .comment("Enable Insanity Mode - triggered after dying multiple times at same checkpoint")
            .define("enableInsanityMode", true);

    private static final ModConfigSpec.IntValue INSANITY_DEATH_THRESHOLD = BUILDER
            .comment("Number of consecutive deaths at same checkpoint before triggering insanity mode")
            .defineInRange("insanityDeathThreshold", 3, 2, 10);

    private static final ModConfigSpec.IntValue INSANITY_DURATION_SECONDS = BUILDER
            .comment("Duration of insanity mode in seconds")
            .defineInRange("insanityDurationSeconds", 30, 10, 300);

    /**
     * This must stay below every define call. Static initializers run in textual order, so an
     * option defined after build() would not be part of this spec.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    // Config variables
    public static boolean enableReturnByDeath;
    public static int checkpointInterval;
    public static double healthRequirementPercent;
    public static boolean requireSolidBlock;
    public static int maxTrackedChunks;
    public static boolean enableInsanityMode;
    public static int insanityDeathThreshold;
    public static int insanityDurationSeconds;

    /**
     * Copies each spec value into its static field, so later reads are plain field accesses. A new
     * option needs both a field and a line here, or its field keeps its Java default.
     */
    public static void onLoad(final ModConfigEvent event) {
        enableReturnByDeath = ENABLE_RETURN_BY_DEATH.get();
        checkpointInterval = CHECKPOINT_INTERVAL.get();
        healthRequirementPercent = HEALTH_REQUIREMENT_PERCENT.get();
        requireSolidBlock = REQUIRE_SOLID_BLOCK.get();
        maxTrackedChunks = MAX_TRACKED_CHUNKS.get();
        enableInsanityMode = ENABLE_INSANITY_MODE.get();
        insanityDeathThreshold = INSANITY_DEATH_THRESHOLD.get();
        insanityDurationSeconds = INSANITY_DURATION_SECONDS.get();
    }
}
