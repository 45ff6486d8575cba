// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: the tab the mod builds. Nothing here shows creative
// tabs, so the built tab keeps nothing.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private CreativeModeTab() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /** title. */
        public Builder m_257941_(Component title) {
            return this;
        }

        /** icon. */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            return this;
        }

        /** displayItems. */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            return this;
        }

        /** build. */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab();
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        /** accept. */
        void m_257865_(ItemDisplayParameters params, Output output);
    }

    /** The context a tab's items are generated for (no feature flags or permissions here). */
    public static class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        /** accept(ItemStack). */
        void m_246342_(ItemStack stack);

        /** accept(ItemLike): one of that item. */
        default void m_246326_(ItemLike item) {
            m_246342_(new ItemStack(item));
        }
    }
}
