/*
 * Runs this mod's flight for server players. A FlightTogglePayload reaches toggleFlight, and the
 * per-tick listener can also start flight by itself. Both go through startFlight and stopFlight,
 * which keep the player's abilities and the FLYING record in step. Every tick onPlayerTick checks
 * game mode and the flight effect, may start automatic flight, and every 20th tick charges mana
 * through manaPerSecond or ends flight when mana runs out. WAIT_FOR_LANDING is shared by the
 * toggle, the tick and the logout paths, so that flight ended in the air is not restarted before
 * the player touches ground.
 */
package com.raldetor.zoltraakcinematic.event;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.platform.Services;
import com.raldetor.zoltraakcinematic.registry.ModCinematicMobEffects;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server side of Flight Magic: with the flight effect, FlightTogglePayload turns flight on and
 * off. While flying, mana drains once a second; when it runs out in the air, flight ends and
 * Slow Falling catches the fall. Creative and spectator players keep their own flight.
 */
public final class FlightEvents {
    /** The drain never falls below this, however high the effect level. */
    public static final double MIN_MANA_PER_SEC = 1.0;
    /** Speed in blocks per second up to which flying costs no extra (about plain flight). */
    public static final double REFERENCE_SPEED = 11.0;
    /** Height above ground in blocks up to which flying costs no extra. */
    public static final double REFERENCE_HEIGHT = 16.0;
    /** How far down the ground is looked for; higher counts as this high. */
    public static final int GROUND_SCAN_DEPTH = 64;
    /** Automatic flight starts only this many blocks above ground, above a plain jump. */
    public static final double AUTO_FLY_MIN_HEIGHT = 3.0;

    /**
     * One entry per player whose flight this mod started, added by startFlight and removed by
     * stopFlight or by the creative/spectator branch of onPlayerTick; an entry being present is
     * what isFlightActive and toggleFlight test.
     */
    private static final Map<UUID, FlightState> FLYING = new ConcurrentHashMap<>();
    /**
     * Players whose flight ended in the air (toggled off or out of mana); automatic flight waits
     * until they land.
     */
    private static final Set<UUID> WAIT_FOR_LANDING = ConcurrentHashMap.newKeySet();

    /**
     * Per-flight sampling data: ticks counts ticks since the flight began, and lastPos is the
     * position at the last 20-tick sample, so each sample measures one second of movement.
     */
    private static final class FlightState {
        Vec3 lastPos;
        int ticks;

        FlightState(Vec3 pos) {
            this.lastPos = pos;
        }
    }

    private FlightEvents() {}

    /**
     * Both listeners go on the game event bus, not the mod bus; call this once during setup.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(FlightEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(FlightEvents::onLoggedOut);
    }

    public static boolean isFlightActive(ServerPlayer player) {
        return FLYING.containsKey(player.getUUID());
    }

    /** Turns flight off if this mod gave it, else on when the player has the flight effect. */
    public static void toggleFlight(ServerPlayer player) {
        // Creative and spectator abilities are left alone, so the key does nothing for them.
        if (player.isCreative() || player.isSpectator()) return;
        if (FLYING.containsKey(player.getUUID())) {
            stopFlight(player);
            // Marking an airborne stop keeps the automatic-flight check on the next tick from
            // starting flight again at once.
            if (!player.onGround()) WAIT_FOR_LANDING.add(player.getUUID());
        } else if (player.hasEffect(ModCinematicMobEffects.FLIGHT)) {
            startFlight(player);
        }
    }

    /**
     * Mana per second: baseManaPerSec - manaSavePerLevel x (level - 1), then with
     * scaleCostWithMotion times a speed factor (speed / REFERENCE_SPEED)^speedCostPower and a
     * height factor (height / REFERENCE_HEIGHT)^heightCostPower, each at least 1 and capped by
     * maxSpeedScale / maxHeightScale. Speed is in blocks per second.
     */
    public static double manaPerSecond(int level, double speed, double height) {
        // Example with base 10, save 2 and level 3: 10 - 2 x 2 = 6 per second; with scaling on,
        // speed 22, speed power 2 and maxSpeedScale 3, (22/11)^2 = 4 is capped to 3, height 8
        // gives 0.5, raised to 1, so the cost is 18.
        double cost = Math.max(MIN_MANA_PER_SEC, ZoltraakCinematicConfig.getBaseManaPerSec()
                - ZoltraakCinematicConfig.getManaSavePerLevel() * (level - 1));
        if (ZoltraakCinematicConfig.isMotionCostScalingEnabled()) {
            double speedScale = Math.pow(Math.max(1.0, speed / REFERENCE_SPEED), ZoltraakCinematicConfig.getSpeedCostPower());
            double heightScale = Math.pow(Math.max(1.0, height / REFERENCE_HEIGHT), ZoltraakCinematicConfig.getHeightCostPower());
            cost *= Math.min(speedScale, ZoltraakCinematicConfig.getMaxSpeedScale())
                    * Math.min(heightScale, ZoltraakCinematicConfig.getMaxHeightScale());
        }
        return cost;
    }

    /**
     * mayfly and flying are both set and then sent to the client by onUpdateAbilities; the first
     * speed sample is measured from the position recorded here.
     */
    private static void startFlight(ServerPlayer player) {
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        FLYING.put(player.getUUID(), new FlightState(player.position()));
    }

    /**
     * The record goes first, so isFlightActive already reads false while the ability update is
     * sent.
     */
    private static void stopFlight(ServerPlayer player) {
        FLYING.remove(player.getUUID());
        player.getAbilities().flying = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean hasEffect = player.hasEffect(ModCinematicMobEffects.FLIGHT);
        FlightState state = FLYING.get(player.getUUID());
        // A player who switched to creative or spectator during flight only loses the record;
        // their abilities are not touched.
        if (state != null && (player.isCreative() || player.isSpectator())) {
            // Creative and spectator players keep their own flight: only the record ends.
            FLYING.remove(player.getUUID());
            return;
        }
        if (state != null && !hasEffect) {
            // Flight ends with the effect.
            stopFlight(player);
            return;
        }
        // Landing clears the wait on any tick, including ticks with flight active, so the next
        // airborne tick may auto-start flight again.
        if (player.onGround()) WAIT_FOR_LANDING.remove(player.getUUID());
        if (state == null) {
            // Automatic flight needs the effect, the config switch, a survival or adventure player
            // in the air, no pending landing, and at least AUTO_FLY_MIN_HEIGHT of air below; a
            // plain jump stays below that height.
            if (hasEffect && ZoltraakCinematicConfig.isAutoFlyInAir() && !player.onGround()
                    && !player.isCreative() && !player.isSpectator()
                    && !WAIT_FOR_LANDING.contains(player.getUUID())
                    && heightAboveGround(player) >= AUTO_FLY_MIN_HEIGHT) {
                startFlight(player);
            }
            return;
        }
        // Pre-increment puts the first charge on tick 20 after flight starts, then on ticks 40, 60
        // and so on.
        if (++state.ticks % 20 != 0) return;
        Vec3 pos = player.position();
        // Blocks moved over the last 20 ticks, i.e. blocks per second.
        double speed = pos.distanceTo(state.lastPos);
        state.lastPos = pos;
        // Standing on the ground with flight allowed costs nothing.
        if (!player.getAbilities().flying) return;

        double height = heightAboveGround(player);
        // Amplifier 0 is level 1; getEffect is not null here because hasEffect was checked above.
        int level = player.getEffect(ModCinematicMobEffects.FLIGHT).getAmplifier() + 1;
        double cost = manaPerSecond(level, speed, height);
        MagicData data = MagicData.getPlayerMagicData(player);
        // Mana is charged only when the whole cost is available; a partial charge sends flight to
        // the out-of-mana branch.
        if (data.getMana() >= cost) {
            data.setMana((float) (data.getMana() - cost));
            Services.PLATFORM.syncPlayerMana(player, data);
            if (ZoltraakCinematicConfig.isFlightHudEnabled()) {
                // The true flag puts the text on the action bar above the hotbar instead of in
                // chat.
                player.displayClientMessage(Component.literal(String.format(Locale.ROOT,
                        "Flight  -%.1f mana/s  |  %.0f m  |  %.1f m/s", cost, height, speed)), true);
            }
            return;
        }
        // Out of mana: what is left is spent, flight ends, and Slow Falling catches a fall.
        data.setMana(0.0F);
        Services.PLATFORM.syncPlayerMana(player, data);
        // Sampled before stopFlight, so the state from the moment flight ended decides the fall
        // protection.
        boolean midair = !player.onGround();
        stopFlight(player);
        if (midair) {
            WAIT_FOR_LANDING.add(player.getUUID());
            int safeTicks = ZoltraakCinematicConfig.getEmptyManaSafeTicks();
            if (safeTicks > 0) {
                // Slow Falling at amplifier 0 for the configured ticks, not ambient, with
                // particles and icon shown; 0 or less skips it.
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, safeTicks, 0, false, true, true));
            }
        }
    }

    private static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Flight given by this mod is taken back before the player is saved.
        if (event.getEntity() instanceof ServerPlayer player && FLYING.containsKey(player.getUUID())) {
            stopFlight(player);
        }
        // Runs for every player who leaves, so no landing wait carries over to the next login.
        WAIT_FOR_LANDING.remove(event.getEntity().getUUID());
    }

    /** Blocks between the player's feet and the first solid block below, at most GROUND_SCAN_DEPTH. */
    static double heightAboveGround(ServerPlayer player) {
        // The scan starts at the block holding the feet and goes down to 64 blocks lower, 65
        // blocks in all; any non-air block, fluids and plants included, counts as ground.
        BlockPos feet = BlockPos.containing(player.getX(), player.getY(), player.getZ());
        for (int down = 0; down <= GROUND_SCAN_DEPTH; down++) {
            BlockPos pos = feet.offset(0, -down, 0);
            if (!player.level().getBlockState(pos).isAir()) {
                // Feet at y 70.5 over stone at y 69 give 70.5 - 70 = 0.5; feet inside a non-air
                // block would give a negative value, which is raised to 0.
                return Math.max(0.0, player.getY() - (pos.getY() + 1));
            }
        }
        // No ground within the depth reports exactly GROUND_SCAN_DEPTH, which also caps the height
        // factor in manaPerSecond.
        return GROUND_SCAN_DEPTH;
    }
}
