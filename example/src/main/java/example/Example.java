/*
 * Loads the mod for a dedicated server, or for a client when --client is given, under the run
 * directory. It then prints every id the mod's own namespace put into the item, spell, entity,
 * effect, attribute and sound registries. After those come all registered payload ids in both
 * directions and the files in run/config. Loading comes first because everything printed
 * afterwards is read from what it filled in.
 */
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The host's part and no more: starts the mod on the stand-in host and prints what it registered.
 * With --client it starts as a physical client and draws one frame of the joined world.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        boolean client = List.of(args).contains("--client");
        Path gameDir = Path.of("run");
        StandInLoader.load(client ? Dist.CLIENT : Dist.DEDICATED_SERVER, gameDir);
        if (client) {
            // Client mode ticks once and renders one frame before the registry output; the print
            // after it reads mc.player.
            Minecraft mc = Minecraft.createStandIn(new MinecraftServer(), "Dev");
            mc.runTick();
            mc.renderFrame(0.0F);
            System.out.println("client frame drawn for " + mc.player.getScoreboardName());
        }

        print("items", BuiltInRegistries.ITEM);
        print("spells", BuiltInRegistries.registry(SpellRegistry.SPELL_REGISTRY_KEY));
        print("entities", BuiltInRegistries.ENTITY_TYPE);
        print("effects", BuiltInRegistries.MOB_EFFECT);
        print("attributes", BuiltInRegistries.ATTRIBUTE);
        print("sounds", BuiltInRegistries.SOUND_EVENT);
        PayloadRegistrar.serverbound.keySet().forEach(id -> System.out.println("payload (to server): " + id));
        PayloadRegistrar.clientbound.keySet().forEach(id -> System.out.println("payload (to client): " + id));
        // Files.list throws when run/config does not exist, and main passes that on. The
        // try-with-resources closes the directory stream; sorting keeps the output order stable
        // between runs.
        try (Stream<Path> files = Files.list(gameDir.resolve("config"))) {
            files.sorted().forEach(f -> System.out.println("config file: " + f));
        }
    }

    /**
     * Ids are compared as text, so only entries in the zoltraak_cinematic namespace are printed,
     * sorted. Vanilla entries and other mods' entries in the same registry are left out.
     */
    private static void print(String what, Registry<?> registry) {
        registry.keySet().stream().map(Object::toString).filter(id -> id.startsWith("zoltraak_cinematic:"))
                .sorted().forEach(id -> System.out.println(what + ": " + id));
    }
}
