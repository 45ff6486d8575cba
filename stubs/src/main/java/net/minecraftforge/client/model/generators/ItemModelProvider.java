// Stand-in for Forge's net.minecraftforge.client.model.generators.ItemModelProvider: collects flat item models.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider {
    protected final PackOutput output;
    protected final String modid;
    protected final ExistingFileHelper existingFileHelper;
    /** Items given a flat generated model. */
    public final List<Item> basicItems = new ArrayList<>();

    protected ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    /**
     * Forge builds and returns a model builder here; this stub only records the item.
     */
    public void basicItem(Item item) {
        basicItems.add(item);
    }
}
