package com.rallavel.duality.element.persistence;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Serializes an entity's full {@link ElementStorage} into a versioned NBT
 * compound, and restores it.
 *
 * <p>Data saved by a newer format version is logged and skipped rather than
 * read, so unreadable data never crashes the game.
 */
public final class ElementPersistence {

    /**
     * Root key for this data; changing it leaves previously saved data unread.
     */
    public static final String NBT_KEY = "duality:elements";
    /**
     * Raise this when the saved layout changes; load refuses any version above it.
     */
    public static final int CURRENT_VERSION = 1;

    private ElementPersistence() {}

    /** Builds the versioned NBT root compound from a storage's afflictions. */
    public static CompoundTag save(ElementStorage storage) {
        CompoundTag root = new CompoundTag();
        root.m_128405_("version", CURRENT_VERSION);
        ListTag list = new ListTag();
        for (ElementAffliction a : storage.getAllAfflictions()) {
            list.add(a.save());
        }
        root.m_128365_("afflictions", list);
        return root;
    }

    /**
     * Restores afflictions from a root compound produced by {@link #save(ElementStorage)}.
     * A higher-than-current version is logged and skipped entirely. A single
     * affliction that fails to load is individually skipped without aborting
     * the rest of the load.
     */
    public static ElementStorage load(CompoundTag root) {
        ElementStorage storage = new ElementStorage();
        // 9 = list tag, 10 = compound tag
        if (root == null || !root.m_128425_("afflictions", 9)) return storage;

        // A missing version reads as 0, which is below current and so is loaded.
        int version = root.m_128451_("version");
        // A newer version is not partly read; the whole list is dropped with a count in the log.
        if (version > CURRENT_VERSION) {
            Duality.LOGGER.warn("Elemental data was saved by a newer format (v{} > v{}); discarding {} affliction(s) this version cannot read",
                    version, CURRENT_VERSION, root.m_128437_("afflictions", 10).size());
            return storage;
        }

        ListTag list = root.m_128437_("afflictions", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag aTag = list.m_128728_(i);
            // One bad entry is logged by index and skipped, so the remaining entries still load.
            try {
                ElementAffliction affliction = ElementAffliction.load(aTag);
                storage.setAfflictionDirect(affliction);
            } catch (Exception e) {
                Duality.LOGGER.warn("Skipping unreadable elemental affliction at index {} of {}: {}", i, list.size(), e.getMessage());
            }
        }
        return storage;
    }
}
