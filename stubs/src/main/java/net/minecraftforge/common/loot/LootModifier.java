// Stand-in for Forge's LootModifier: a global loot modifier that applies only when all its conditions hold.
package net.minecraftforge.common.loot;

import java.util.ArrayList;
import java.util.List;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    /** The "conditions" list: each entry names its type in "condition"; Forge's loot_table_id is the one known here. */
    private static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<LootItemCondition[]> parse(DynamicOps<T> ops, T input) {
            return ops.getStream(input).flatMap(stream -> {
                DataResult<List<LootItemCondition>> result = DataResult.success(new ArrayList<>());
                for (T entry : (Iterable<T>) stream::iterator) {
                    result = result.flatMap(list -> parseOne(ops, entry).map(c -> {
                        list.add(c);
                        return list;
                    }));
                }
                return result.map(list -> list.toArray(new LootItemCondition[0]));
            });
        }

        private <T> DataResult<LootItemCondition> parseOne(DynamicOps<T> ops, T entry) {
            return ops.get(entry, "condition").flatMap(ops::getStringValue).flatMap(type -> {
                // Forge's codec accepts any registered loot condition type; this stub rejects
                // every other type, and one bad entry fails the whole conditions list.
                if (!new ResourceLocation(type).equals(new ResourceLocation("forge", "loot_table_id"))) {
                    return DataResult.error(() -> "Unknown loot condition " + type);
                }
                return ops.get(entry, "loot_table_id").flatMap(ops::getStringValue)
                        .map(id -> new LootTableIdCondition(new ResourceLocation(id)));
            });
        }
    };

    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) { this.conditions = conditions; }

    protected static <T extends LootModifier> Products.P1<RecordCodecBuilder.Mu<T>, LootItemCondition[]> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(lm -> lm.conditions));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
