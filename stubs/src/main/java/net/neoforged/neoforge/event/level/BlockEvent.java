// Stand-in for NeoForge's BlockEvent: a block broken (posted before) or placed (posted after, with the replaced block's snapshot).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    public BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class BreakEvent extends BlockEvent {
        /**
         * Carries no player or block state, unlike NeoForge, whose break event includes both.
         */
        public BreakEvent(LevelAccessor level, BlockPos pos) {
            super(level, pos);
        }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final BlockSnapshot blockSnapshot;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockSnapshot blockSnapshot) {
            super(level, pos);
            this.blockSnapshot = blockSnapshot;
        }

        public BlockSnapshot getBlockSnapshot() {
            return blockSnapshot;
        }
    }
}
