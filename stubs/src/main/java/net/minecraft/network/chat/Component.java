// Stand-in for Minecraft's net.minecraft.network.chat.Component: text made of literal/translated parts.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    /** translatableWithFallback: shows the fallback when the key has no translation. */
    static MutableComponent m_264568_(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, null, new Object[0]);
    }

    /** Plain text of this component and its siblings, translations resolved. */
    String getString();

    /** copy */
    MutableComponent m_6881_();
}
