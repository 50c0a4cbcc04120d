// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterShadersEvent (not the real class): mod-bus shader registration (needs a GL context).
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;

    public RegisterShadersEvent(ResourceProvider resourceProvider) { this.resourceProvider = resourceProvider; }

    public ResourceProvider getResourceProvider() { return resourceProvider; }

    /**
     * The callback runs at once here; NeoForge queues it and runs it after all shaders are
     * registered.
     */
    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) { onLoaded.accept(shaderInstance); }
}
