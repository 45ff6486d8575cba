/*
 * Bundles client rendering state into one read-only object: callers fill a Builder by hand through
 * builder(), or call capture() to read the current values from the running client. Each Builder
 * setter stores one value and returns the same builder for chaining, and build() hands the builder
 * to the private constructor, which copies every field. Getters return the stored values, except
 * getMetadata, which looks up an extra keyed value and checks its type. Fields never set on the
 * builder stay null for objects and zero for numbers.
 */
package com.rallavel.duality.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec2;

/**
 * Immutable snapshot of client rendering state, built through
 * {@link Builder} or captured from the running client.
 */
public class ClientRenderContext {

    private final Minecraft minecraft;
    private final LocalPlayer player;
    private final ClientLevel level;
    private final Camera camera;

    private final int windowWidth;
    private final int windowHeight;
    private final int guiScale;

    private final int fps;
    private final float deltaTime;
    private final float partialTicks;

    private final Screen currentScreen;
    private final Vec2 mousePosition;

    /**
     * Extra values keyed by name, read back only through getMetadata with a type check.
     */
    private final Map<String, Object> metadata;

    private ClientRenderContext(Builder builder) {
        this.minecraft = builder.minecraft;
        this.player = builder.player;
        this.level = builder.level;
        this.camera = builder.camera;
        this.windowWidth = builder.windowWidth;
        this.windowHeight = builder.windowHeight;
        this.guiScale = builder.guiScale;
        this.fps = builder.fps;
        this.deltaTime = builder.deltaTime;
        this.partialTicks = builder.partialTicks;
        this.currentScreen = builder.currentScreen;
        this.mousePosition = builder.mousePosition;
        // Copying before wrapping detaches this map from the builder, so putMetadata calls on a
        // builder reused after build() do not change contexts already built, and writes through
        // this map are rejected.
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getFps() {
        return fps;
    }

    public float getDeltaTime() {
        return deltaTime;
    }

    public float getPartialTicks() {
        return partialTicks;
    }

    public Screen getCurrentScreen() {
        return currentScreen;
    }

    public Vec2 getMousePosition() {
        return mousePosition;
    }

    /**
     * Returns the value only when it is an instance of type; a missing key, a stored null and a
     * wrong type all give null, because isInstance is false for null. Example: a stored Integer
     * asked for as Long.class returns null, with no conversion.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object value = metadata.get(key);
        if (type.isInstance(value)) {
            return (T) value;
        }
        return null;
    }

    /**
     * Reads each value from the Minecraft instance returned by m_91087_ and passes it to the
     * builder setter of the same name, so the result holds what those members return at the moment
     * of the call; no metadata is added.
     */
    public static ClientRenderContext capture() {
        Minecraft mc = Minecraft.m_91087_();

        // The scale value is cast to int, truncating any fraction (2.5 becomes 2), and both mouse
        // coordinates are narrowed to float before going into the Vec2.
        return new Builder()
            .minecraft(mc)
            .player(mc.f_91074_)
            .level(mc.f_91073_)
            .camera(mc.f_91063_.m_109153_())
            .windowWidth(mc.m_91268_().m_85441_())
            .windowHeight(mc.m_91268_().m_85442_())
            .guiScale((int) mc.m_91268_().m_85449_())
            .fps(mc.m_260875_())
            .deltaTime(mc.m_91297_())
            .partialTicks(mc.m_91296_())
            .currentScreen(mc.f_91080_)
            .mousePosition(new Vec2(
                (float) mc.f_91067_.m_91589_(),
                (float) mc.f_91067_.m_91594_()))
            .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable collector of values; build() can be called more than once, each call giving a
     * separate context from the values set so far.
     */
    public static class Builder {
        private Minecraft minecraft;
        private LocalPlayer player;
        private ClientLevel level;
        private Camera camera;
        private int windowWidth;
        private int windowHeight;
        private int guiScale;
        private int fps;
        private float deltaTime;
        private float partialTicks;
        private Screen currentScreen;
        private Vec2 mousePosition;
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder minecraft(Minecraft minecraft) {
            this.minecraft = minecraft;
            return this;
        }

        public Builder player(LocalPlayer player) {
            this.player = player;
            return this;
        }

        public Builder level(ClientLevel level) {
            this.level = level;
            return this;
        }

        public Builder camera(Camera camera) {
            this.camera = camera;
            return this;
        }

        public Builder windowWidth(int windowWidth) {
            this.windowWidth = windowWidth;
            return this;
        }

        public Builder windowHeight(int windowHeight) {
            this.windowHeight = windowHeight;
            return this;
        }

        public Builder guiScale(int guiScale) {
            this.guiScale = guiScale;
            return this;
        }

        public Builder fps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder deltaTime(float deltaTime) {
            this.deltaTime = deltaTime;
            return this;
        }

        public Builder partialTicks(float partialTicks) {
            this.partialTicks = partialTicks;
            return this;
        }

        public Builder currentScreen(Screen currentScreen) {
            this.currentScreen = currentScreen;
            return this;
        }

        public Builder mousePosition(Vec2 mousePosition) {
            this.mousePosition = mousePosition;
            return this;
        }

        /**
         * A later put with the same key replaces the earlier value, and a null value reads back as
         * null from getMetadata.
         */
        public Builder putMetadata(String key, Object value) {
            this.metadata.put(key, value);
            return this;
        }

        public ClientRenderContext build() {
            return new ClientRenderContext(this);
        }
    }
}
