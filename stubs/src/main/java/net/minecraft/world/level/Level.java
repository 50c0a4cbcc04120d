// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelReader {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    // host: blocks keyed by packed position (air is absent), and the entities by id
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private int blockVersion;
    private int copiedBlockVersion = -1;
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    protected long dayTime;
    protected long gameTime;

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    public GameRules getGameRules() { return gameRules; }
    public DamageSources damageSources() { return damageSources; }
    public long getDayTime() { return dayTime; }
    public long getGameTime() { return gameTime; }
    /**
     * Fixed bounds here, where the game takes the heights from the dimension type.
     */
    @Override public int getMinBuildHeight() { return -64; }
    @Override public int getMaxBuildHeight() { return 320; }

    // --- blocks ---
    protected static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(key(pos.getX(), pos.getY(), pos.getZ()), Blocks.AIR.defaultBlockState());
    }

    /**
     * Flags are ignored here, and no neighbour updates or block events follow, unlike the game's
     * Level.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        long k = key(pos.getX(), pos.getY(), pos.getZ());
        BlockState old = state.isAir() ? blocks.remove(k) : blocks.put(k, state);
        if (old == state || old == null && state.isAir()) return false;
        blockVersion++;
        return true;
    }

    // host: the client mirror takes the other level's blocks when they changed since its last copy
    protected void copyBlocksFrom(Level other) {
        if (copiedBlockVersion == other.blockVersion) return;
        blocks.clear();
        blocks.putAll(other.blocks);
        copiedBlockVersion = other.blockVersion;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    // walks the cells along the segment and stops in the first one the context says blocks it
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = {Mth.floor(o[0]), Mth.floor(o[1]), Mth.floor(o[2])};
        int[] step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d[i]);
            tMax[i] = step[i] > 0 ? (cell[i] + 1 - o[i]) / d[i] : step[i] < 0 ? (o[i] - cell[i]) / -d[i] : Double.MAX_VALUE;
        }
        BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
        if (ctx.stopsAt(getBlockState(pos))) return new BlockHitResult(from, nearest(-d[0], -d[1], -d[2]), pos, true);
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        while (true) {
            int axis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            double t = tMax[axis];
            if (t > 1.0) break;
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
            pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (ctx.stopsAt(getBlockState(pos))) {
                Direction face = faces[axis][step[axis] > 0 ? 0 : 1];
                return new BlockHitResult(new Vec3(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t), face, pos, false);
            }
        }
        return BlockHitResult.miss(to, nearest(-d[0], -d[1], -d[2]), BlockPos.containing(to));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // --- entities ---
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    // sounds only reach real clients; the stand-in has no audio on the server side
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
