/*
 * Registers two client-to-server payloads when the payload registration event fires. Each
 * registration pairs the payload's TYPE and STREAM_CODEC with its static handle method.
 */
package com.raldetor.zoltraakcinematic.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModCinematicNetworking {

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {

        // The registrar uses the mod's namespace and version "1", so both sides must agree on this
        // version for these payloads.
        PayloadRegistrar registrar = event.registrar("zoltraak_cinematic")
                .versioned("1");

        // ★ それぞれのPayloadで定義した TYPE と STREAM_CODEC を参照させる

        // 防御詠唱
        registrar.playToServer(
                DefenseCastPayload.TYPE,
                DefenseCastPayload.STREAM_CODEC,
                (p, ctx) -> DefenseCastPayload.handle(p, ctx)
        );

        // フライト
        registrar.playToServer(
                FlightTogglePayload.TYPE,
                FlightTogglePayload.STREAM_CODEC,
                (p, ctx) -> FlightTogglePayload.handle(p, ctx)
        );
    }
}
