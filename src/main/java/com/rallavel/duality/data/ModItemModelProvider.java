/*
 * Generates flat item models for six duality items during data generation. Forge calls
 * registerModels(), and each basicItem call writes a model whose parent is item/generated, with a
 * layer0 texture at item/<registry path>.
 */
package com.rallavel.duality.data;

import com.rallavel.duality.registry.ModItems;

import net.minecraft.data.PackOutput;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

public class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "duality", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // Each referenced texture must exist under textures/item, because the ExistingFileHelper
        // check otherwise fails generation.
        basicItem(ModItems.THE_CALL_OF_GOD.get());
        basicItem(ModItems.ECLIPSE_BLADE.get());
        basicItem(ModItems.ECLIPSE_SMITHING_TEMPLATE.get());
        basicItem(ModItems.LIGHT_PIECE.get());
        basicItem(ModItems.DARK_PIECE.get());
        basicItem(ModItems.GREATER_ESSENCE.get());
    }
}
