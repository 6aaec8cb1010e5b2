// Stand-in for Minecraft's DedicatedServer: the console commands of the stand-in server (see STANDIN.md);
// any other line goes to the Brigadier dispatcher.
package net.minecraft.server.dedicated;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class DedicatedServer extends MinecraftServer {
    private final CommandSourceStack console = new CommandSourceStack(this, 4, message -> System.out.println(message.getString()));

    public DedicatedServer(Path runDir) {
        super(runDir);
    }

    public void handleConsoleInput(String input) {
        String line = input.strip().replaceFirst("^/", "");
        if (line.isEmpty()) {
            return;
        }
        String[] a = line.split("\\s+");
        try {
            if (!runConsoleCommand(a)) {
                dispatcher.execute(line, console);
            }
        } catch (CommandSyntaxException | RuntimeException | IOException e) {
            console.sendFailure(Component.literal(e.getMessage() == null ? "Invalid command: " + line : e.getMessage()));
        }
    }

    private boolean runConsoleCommand(String[] a) throws CommandSyntaxException, IOException {
        switch (a[0]) {
            case "join" -> {
                getPlayerList().join(a[1]);
                say(a[1] + " joined the game");
            }
            case "leave" -> {
                getPlayerList().leave(player(a[1]));
                say(a[1] + " left the game");
            }
            case "op" -> {
                getPlayerList().op(a[1]);
                say("Made " + a[1] + " a server operator");
            }
            case "as" -> {
                ServerPlayer player = player(a[1]);
                CommandSourceStack source = new CommandSourceStack(this, getPlayerList().isOp(player) ? 4 : 0, player::sendSystemMessage);
                try {
                    dispatcher.execute(String.join(" ", Arrays.copyOfRange(a, 2, a.length)), source);
                } catch (CommandSyntaxException e) {
                    source.sendFailure(Component.literal(e.getMessage()));
                }
            }
            case "tp" -> {
                ServerPlayer player = player(a[1]);
                ServerLevel level = a.length > 5 ? level(a[5]) : player.serverLevel();
                player.teleportTo(level, d(a[2]), d(a[3]), d(a[4]), player.getYRot(), player.getXRot());
                say("Teleported " + a[1] + " to " + player.position() + " in " + level.dimension().location());
            }
            case "damage" -> {
                player(a[1]).hurt(Float.parseFloat(a[2]));
                say("Applied " + a[2] + " damage to " + a[1]);
            }
            case "kill" -> {
                player(a[1]).hurt(Float.MAX_VALUE);
                say("Killed " + a[1]);
            }
            case "give" -> {
                ItemStack stack = new ItemStack(ResourceLocation.parse(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                player(a[1]).getInventory().add(stack);
                say("Gave " + stack + " to " + a[1]);
            }
            case "xp" -> {
                // This always adds levels and ignores the add/set word and any unit; the game's
                // /xp add without a unit adds points, not levels.
                player(a[2]).giveExperienceLevels(Integer.parseInt(a[3]));
                say("Gave " + a[3] + " experience levels to " + a[2]);
            }
            case "summon" -> {
                EntityType<?> type = EntityType.byString(a[1]);
                ServerLevel level = a.length > 5 ? level(a[5]) : getLevel(Level.OVERWORLD);
                Entity entity = type == null || type == EntityType.PLAYER ? null : type.create(level);
                if (entity == null) {
                    throw new IllegalArgumentException("Unknown entity type: " + a[1]);
                }
                entity.setPos(d(a[2]), d(a[3]), d(a[4]));
                level.addFreshEntity(entity);
                say("Summoned new " + a[1] + " " + entity.getUUID());
            }
            case "break" -> {
                ServerPlayer player = player(a[1]);
                BlockPos pos = pos(a, 2);
                // The block is cleared even when a listener cancels the event, while the game
                // leaves a cancelled break in place.
                NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos));
                player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
            case "place" -> {
                ServerPlayer player = player(a[1]);
                BlockPos pos = pos(a, 2);
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(a[5]));
                if (block == null) {
                    throw new IllegalArgumentException("Unknown block: " + a[5]);
                }
                BlockSnapshot replaced = new BlockSnapshot(player.level().getBlockState(pos));
                player.level().setBlock(pos, block.defaultBlockState(), 3);
                // The event is posted after the block is set and a cancel changes nothing, while
                // the game restores the replaced block.
                NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.level(), pos, replaced));
            }
            case "use" -> {
                ServerPlayer player = player(a[1]);
                BlockPos pos = pos(a, 2);
                // The state is cycled even when the event is cancelled, while the game skips the
                // use of a block after a cancelled RightClickBlock.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
                player.level().setBlock(pos, player.level().getBlockState(pos).cycle(), 3);
            }
            case "explode" -> explode(getLevel(Level.OVERWORLD), pos(a, 1), Integer.parseInt(a[4]));
            case "item" -> {
                if (a[2].equals("entity")) {
                    // Only mobs qualify here, so players are refused, while the game's /item
                    // replace entity also fills player slots.
                    if (!(entity(a[3]) instanceof Mob mob)) {
                        throw new IllegalArgumentException("Target entity cannot hold items");
                    }
                    mob.setItemSlot(a[4], new ItemStack(ResourceLocation.parse(a[6]), a.length > 7 ? Integer.parseInt(a[7]) : 1));
                    return true;
                }
                BlockEntity container = getLevel(Level.OVERWORLD).getBlockEntity(pos(a, 3));
                if (container == null) {
                    throw new IllegalArgumentException("Target block is not a container");
                }
                container.setItem(Integer.parseInt(a[6].replace("container.", "")),
                        new ItemStack(ResourceLocation.parse(a[8]), a.length > 9 ? Integer.parseInt(a[9]) : 1));
            }
            case "time" -> {
                // Only the overworld changes here, while the game's /time set sets the day time of
                // every level.
                getLevel(Level.OVERWORLD).setDayTime(Long.parseLong(a[2]));
                say("Set the time to " + a[2]);
            }
            case "weather" -> {
                int ticks = a.length > 2 ? Integer.parseInt(a[2]) : 6000;
                boolean clear = a[1].equals("clear");
                getLevel(Level.OVERWORLD).setWeatherParameters(clear ? ticks : 0, clear ? 0 : ticks, !clear, a[1].equals("thunder"));
                say("Set the weather to " + a[1]);
            }
            case "tick" -> {
                for (int i = Integer.parseInt(a[2]); i > 0; i--) {
                    tick();
                }
            }
            case "data" -> say(a[2].equals("block") ? blockData(pos(a, 3)) : entity(a[3]).saveWithoutId(new CompoundTag()).toString());
            case "save-all" -> {
                saveAll();
                say("Saved the game");
            }
            case "stop" -> {
                say("Stopping the server");
                stop();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void explode(ServerLevel level, BlockPos center, int radius) {
        List<BlockPos> affected = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (x * x + y * y + z * z <= radius * radius && level.getBlockState(pos).getBlock() != Blocks.AIR) {
                        affected.add(pos);
                    }
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        affected.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        say("Explosion removed " + affected.size() + " blocks");
    }

    private String blockData(BlockPos pos) {
        ServerLevel level = getLevel(Level.OVERWORLD);
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return state + (blockEntity == null ? "" : " " + blockEntity.saveWithFullMetadata(level.registryAccess()));
    }

    private Entity entity(String nameOrUuid) {
        ServerPlayer player = getPlayerList().getPlayerByName(nameOrUuid);
        if (player != null) {
            return player;
        }
        UUID uuid = UUID.fromString(nameOrUuid);
        return getAllLevels().stream().map(level -> level.entities.get(uuid)).filter(e -> e != null).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No entity was found"));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player was found: " + name);
        }
        return player;
    }

    private ServerLevel level(String dimension) {
        ServerLevel level = getLevel(ResourceKey.create(ResourceLocation.parse(dimension)));
        if (level == null) {
            throw new IllegalArgumentException("Unknown dimension: " + dimension);
        }
        return level;
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static double d(String value) {
        return Double.parseDouble(value);
    }

    private void say(String message) {
        console.sendSuccess(() -> Component.literal(message), false);
    }
}
