/*
 * Codex browser with six category tabs, a search box, a scrolling list and a right pane. The list
 * holds CodexRegistry definitions filtered by the active category and the search text. The right
 * pane shows the selected entry's details, or a timeline when the chronicle tab is active.
 * Everything in the right pane is read at draw time from the CompoundTag held by
 * S2CSyncWorldMemoryPacket.ClientMemoryCache, so it reflects whatever was last synced. m_7856_,
 * m_88315_ and m_6375_ each recompute the same panel geometry, so a layout change must be made in
 * all three for clicks to match what is drawn.
 */
package com.rallavel.duality.client.gui;

import com.rallavel.duality.codex.CodexCategory;
import com.rallavel.duality.codex.CodexDiscoveryState;
import com.rallavel.duality.codex.CodexKnowledgeHelper;
import com.rallavel.duality.codex.CodexRegistry;
import com.rallavel.duality.codex.CodexWeaknessResolver;
import com.rallavel.duality.network.S2CSyncWorldMemoryPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class CodexScreen extends Screen {
    /**
     * Sets the tab order; activeCategoryIndex indexes this array, and its length decides the tab
     * width.
     */
    private static final ResourceLocation[] CATEGORIES = {
        CodexCategory.BESTIARY,
        CodexCategory.BOSSES,
        CodexCategory.RELICS,
        CodexCategory.ARTIFACTS,
        CodexCategory.LOCATIONS,
        CodexCategory.CHRONICLE
    };

    private int activeCategoryIndex = 0;
    private EditBox searchBox;
    /**
     * Rebuilt by updateFilteredEntries; selectedEntryIndex points into it, and -1 means nothing is
     * selected.
     */
    private final List<CodexRegistry.Definition> filteredEntries = new ArrayList<>();
    private int selectedEntryIndex = -1;
    /**
     * Pixel offsets shared by the list and the right pane; m_6050_ changes them in 18-pixel steps
     * and a tab click resets them to zero.
     */
    private int scrollOffsetLeft = 0;
    private int scrollOffsetRight = 0;

    public CodexScreen() {
        super(Component.m_237113_("Living Codex"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel is the screen size minus a 20-pixel margin on each side, capped at 420 by 260
        // and centred, so a 300-wide screen gives width 260 and left 20.
        int guiWidth = Math.min(this.f_96543_ - 40, 420);
        int guiHeight = Math.min(this.f_96544_ - 40, 260);
        int left = (this.f_96543_ - guiWidth) / 2;
        int top = (this.f_96544_ - guiHeight) / 2;

        this.searchBox = new EditBox(this.f_96547_, left + 14, top + 36, 120, 14, Component.m_237113_("Search..."));
        // Every text change re-filters the list, which may move the selection.
        this.searchBox.m_94151_(s -> updateFilteredEntries());
        this.m_142416_(this.searchBox);

        // Runs after the box exists, so the first list already honours the box's text.
        updateFilteredEntries();
    }

    private void updateFilteredEntries() {
        filteredEntries.clear();
        ResourceLocation currentCat = CATEGORIES[activeCategoryIndex];
        // A missing box counts as an empty filter; matching is a case-insensitive substring test
        // on the raw entry id, not on the display name.
        String filter = this.searchBox != null ? this.searchBox.m_94155_().toLowerCase().trim() : "";

        for (CodexRegistry.Definition def : CodexRegistry.getAll()) {
            if (!def.getCategory().equals(currentCat)) continue;
            if (!filter.isEmpty() && !def.getEntryId().toLowerCase().contains(filter)) continue;
            filteredEntries.add(def);
        }

        // The selection keeps its index, not its entry: if index 5 was chosen and a filter leaves
        // 3 entries, it falls back to 0, and a shorter list that still covers the index shows a
        // different entry at that spot.
        if (selectedEntryIndex >= filteredEntries.size()) {
            selectedEntryIndex = filteredEntries.isEmpty() ? -1 : 0;
        } else if (selectedEntryIndex == -1 && !filteredEntries.isEmpty()) {
            selectedEntryIndex = 0;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int guiWidth = Math.min(this.f_96543_ - 40, 420);
        int guiHeight = Math.min(this.f_96544_ - 40, 260);
        int left = (this.f_96543_ - guiWidth) / 2;
        int top = (this.f_96544_ - guiHeight) / 2;

        // Blending is switched on before the fills whose alpha byte is below FF, such as the panel
        // background.
        RenderSystem.enableBlend();
        g.m_280509_(left, top, left + guiWidth, top + guiHeight, 0xE00D0D14); // Dark glassmorphism
        g.m_280509_(left, top, left + guiWidth, top + 1, 0xFF3D4E6B);
        g.m_280509_(left, top + guiHeight - 1, left + guiWidth, top + guiHeight, 0xFF3D4E6B);
        g.m_280509_(left, top, left + 1, top + guiHeight, 0xFF3D4E6B);
        g.m_280509_(left + guiWidth - 1, top, left + guiWidth, top + guiHeight, 0xFF3D4E6B);

        g.m_280056_(this.f_96547_, "LIVING CODEX & CHRONICLE", left + 14, top + 10, 0xFFE0E0, false);

        // With a 420-wide panel each of the six tabs is (420 - 28) / 6 = 65 pixels; the fill is
        // drawn 2 pixels narrower to leave a gap, and the label is centred in it.
        int tabWidth = (guiWidth - 28) / CATEGORIES.length;
        for (int i = 0; i < CATEGORIES.length; i++) {
            int tx = left + 14 + i * tabWidth;
            int ty = top + 22;
            boolean selected = i == activeCategoryIndex;

            int tabBg = selected ? 0xFF2A3A55 : 0x80151D2A;
            int textColor = selected ? 0xFFFFFF : 0xAAAAAA;

            g.m_280509_(tx, ty, tx + tabWidth - 2, ty + 12, tabBg);
            String catName = CATEGORIES[i].m_135815_().toUpperCase();
            g.m_280056_(this.f_96547_, catName, tx + (tabWidth - this.f_96547_.m_92895_(catName)) / 2 - 1, ty + 2, textColor, false);
        }

        int listLeft = left + 14;
        int listTop = top + 54;
        int listWidth = 120;
        int listHeight = guiHeight - 64;

        g.m_280509_(listLeft, listTop, listLeft + listWidth, listTop + listHeight, 0x60000000);
        for (int i = 0; i < filteredEntries.size(); i++) {
            // Rows sit 18 pixels apart, starting 4 pixels below the list top; any row not fully
            // inside the list box is skipped rather than clipped.
            int ey = listTop + 4 + i * 18 - scrollOffsetLeft;
            if (ey < listTop || ey + 16 > listTop + listHeight) continue;

            CodexRegistry.Definition def = filteredEntries.get(i);
            boolean isSelected = (i == selectedEntryIndex);
            int itemBg = isSelected ? 0x803E5C8A : (i % 2 == 0 ? 0x20FFFFFF : 0x10FFFFFF);
            g.m_280509_(listLeft + 2, ey, listLeft + listWidth - 2, ey + 16, itemBg);

            String entryName = formatDisplayName(def.getEntryId());
            // Names wider than 110 pixels are cut to 104 pixels plus two dots.
            if (this.f_96547_.m_92895_(entryName) > listWidth - 10) {
                entryName = this.f_96547_.m_92834_(entryName, listWidth - 16) + "..";
            }
            g.m_280056_(this.f_96547_, entryName, listLeft + 6, ey + 4, isSelected ? 0xFFFFFF : 0xCCCCCC, false);
        }

        int rightLeft = left + 142;
        int rightTop = top + 36;
        // The right pane starts 142 pixels in and keeps a 14-pixel margin on the right, so a
        // 420-wide panel gives a pane width of 264.
        int rightWidth = guiWidth - 156;
        int rightHeight = guiHeight - 46;

        g.m_280509_(rightLeft, rightTop, rightLeft + rightWidth, rightTop + rightHeight, 0x60000000);

        // The chronicle tab ignores the list selection and always draws the timeline.
        if (CATEGORIES[activeCategoryIndex].equals(CodexCategory.CHRONICLE)) {
            renderChronicleTimeline(g, rightLeft, rightTop, rightWidth, rightHeight);
        } else {
            if (selectedEntryIndex >= 0 && selectedEntryIndex < filteredEntries.size()) {
                renderEntryDetails(g, filteredEntries.get(selectedEntryIndex), rightLeft, rightTop, rightWidth, rightHeight);
            } else {
                g.m_280056_(this.f_96547_, "Select an entry to view details.", rightLeft + 10, rightTop + 10, 0x888888, false);
            }
        }

        // The superclass call comes after the panel fills, so whatever it draws lands on top of
        // them.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private String formatDisplayName(String rawId) {
        // When m_135820_ yields null, the id only loses a duality: prefix and its underscores.
        // Otherwise the lookup tries entity types, then items, then title-cases the path, so
        // duality:ancient_relic with neither registered becomes Ancient Relic.
        ResourceLocation loc = ResourceLocation.m_135820_(rawId);
        if (loc != null) {
            var entityType = ForgeRegistries.ENTITY_TYPES.getValue(loc);
            // The entity registry returns its default type for unknown keys
            if (entityType != null && ForgeRegistries.ENTITY_TYPES.containsKey(loc)) {
                return entityType.m_20676_().getString();
            }
            var item = ForgeRegistries.ITEMS.getValue(loc);
            // An item result equal to Items.f_41852_ counts as not found.
            if (item != null && item != Items.f_41852_) {
                return item.m_41466_().getString();
            }
            String path = loc.m_135815_().replace('_', ' ');
            StringBuilder sb = new StringBuilder();
            for (String word : path.split(" ")) {
                if (!word.isEmpty()) {
                    sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
                }
            }
            return sb.toString().trim();
        }
        return rawId.replace("duality:", "").replace('_', ' ');
    }

    private void renderEntryDetails(GuiGraphics g, CodexRegistry.Definition def, int x, int y, int w, int h) {
        String id = def.getEntryId();
        CompoundTag cache = S2CSyncWorldMemoryPacket.ClientMemoryCache.getCache();
        // Reads the nested compounds EnemyMemory then Entries, and CodexMemory then Entries; each
        // is then keyed by the raw entry id.
        CompoundTag enemyMemory = cache.m_128469_("EnemyMemory").m_128469_("Entries");
        CompoundTag codexMemory = cache.m_128469_("CodexMemory").m_128469_("Entries");

        CompoundTag mobData = enemyMemory.m_128469_(id);
        // No TimesKilled tag means zero kills.
        int kills = mobData.m_128441_("TimesKilled") ? mobData.m_128451_("TimesKilled") : 0;

        CompoundTag codexData = codexMemory.m_128469_(id);
        CodexDiscoveryState state = CodexDiscoveryState.UNKNOWN;
        // A stored State that is not a CodexDiscoveryState name leaves the state at UNKNOWN.
        if (codexData.m_128441_("State")) {
            try {
                state = CodexDiscoveryState.valueOf(codexData.m_128461_("State"));
            } catch (Exception ignored) {}
        }
        // Kills decide the state only when nothing usable was stored; a stored state wins even
        // where the kill count would give a different one.
        if (state == CodexDiscoveryState.UNKNOWN && kills > 0) {
            state = CodexKnowledgeHelper.getStateFromKills(kills);
        }

        String rawName = formatDisplayName(id);
        String name = CodexKnowledgeHelper.revealsName(state) ? rawName.toUpperCase() : "???";
        // Keeps 85 pixels free for the state badge, which is drawn at the right edge of the same
        // line.
        int maxTitleW = w - 85;
        if (this.f_96547_.m_92895_(name) > maxTitleW) {
            name = this.f_96547_.m_92834_(name, maxTitleW - 8) + "..";
        }

        g.m_280056_(this.f_96547_, name, x + 10, y + 10, 0xFFD700, false);

        String badge = "[" + state.name() + "]";
        // LEGENDARY and MASTERED each get their own colour, and every other state shares the
        // third.
        int badgeColor = state == CodexDiscoveryState.LEGENDARY ? 0xFFA000 :
                        (state == CodexDiscoveryState.MASTERED ? 0x00FF88 : 0x00CCFF);
        g.m_280056_(this.f_96547_, badge, x + w - this.f_96547_.m_92895_(badge) - 10, y + 10, badgeColor, false);

        g.m_280056_(this.f_96547_, "Kill Record: " + kills + " / 200", x + 10, y + 26, 0xAAAAAA, false);

        g.m_280509_(x + 10, y + 36, x + w - 10, y + 40, 0x40FFFFFF);
        // The fill fraction is kills over 200, capped at 1: with w of 264 and 50 kills, the bar is
        // 244 × 0.25 = 61 pixels wide.
        int progressW = (int) ((w - 20) * Math.min(1.0, (double) kills / 200.0));
        g.m_280509_(x + 10, y + 36, x + 10 + progressW, y + 40, 0xFF00DD88);

        int curY = y + 48;

        // Each revealed section advances curY by 24 for its two lines, and each hidden one by 16
        // for its single line. The kill counts in the hidden text are labels only; the actual
        // gates come from CodexKnowledgeHelper.
        if (CodexKnowledgeHelper.revealsHealthAndDrops(state)) {
            g.m_280056_(this.f_96547_, "Health & Drops:", x + 10, curY, 0xFFFFFF, false);
            g.m_280056_(this.f_96547_, "• Max HP: Scaled  |  Drops: Standard + Duality", x + 16, curY + 10, 0xBBBBBB, false);
            curY += 24;
        } else {
            g.m_280056_(this.f_96547_, "• Health & Drops: ??? (Requires 10 Kills)", x + 10, curY, 0x666666, false);
            curY += 16;
        }

        if (CodexKnowledgeHelper.revealsBehaviorAndWeakness(state)) {
            g.m_280056_(this.f_96547_, "Behavior & Weakness:", x + 10, curY, 0xFFFFFF, false);
            String weaknessStr = CodexWeaknessResolver.getWeakness(id);
            g.m_280056_(this.f_96547_, weaknessStr, x + 16, curY + 10, 0xBBBBBB, false);
            curY += 24;
        } else {
            g.m_280056_(this.f_96547_, "• Behavior & Weakness: ??? (Requires 50 Kills)", x + 10, curY, 0x666666, false);
            curY += 16;
        }

        if (CodexKnowledgeHelper.revealsAbilitiesAndLore(state)) {
            g.m_280056_(this.f_96547_, "Special Abilities & Lore:", x + 10, curY, 0xFFFFFF, false);
            g.m_280056_(this.f_96547_, "• Touched by Duality force. Tracked in World Memory.", x + 16, curY + 10, 0xBBBBBB, false);
        } else {
            g.m_280056_(this.f_96547_, "• Abilities & Lore: ??? (Requires 200 Kills)", x + 10, curY, 0x666666, false);
        }
    }

    private void renderChronicleTimeline(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280056_(this.f_96547_, "CHRONICLE TIMELINE", x + 10, y + 10, 0xFFCC00, false);
        g.m_280509_(x + 18, y + 26, x + 19, y + h - 10, 0xFF445577); // Timeline vertical line

        CompoundTag cache = S2CSyncWorldMemoryPacket.ClientMemoryCache.getCache();
        CompoundTag worldMemory = cache.m_128469_("WorldMemory");
        // 10 is the NBT compound tag type id.
        ListTag records = worldMemory.m_128437_("ChronicleRecords", 10);

        if (records.isEmpty()) {
            g.m_280056_(this.f_96547_, "No Chronicle entries recorded yet.", x + 28, y + 30, 0xAAAAAA, false);
            g.m_280056_(this.f_96547_, "Explore the world and slay bosses to forge history.", x + 28, y + 42, 0x666666, false);
            return;
        }

        for (int i = 0; i < records.size(); i++) {
            CompoundTag rec = records.m_128728_(i);
            String title = rec.m_128461_("Title");
            String desc = rec.m_128461_("Description");
            long time = rec.m_128454_("Time");

            // Uses 24000 ticks per game day and counts from Day 1, so a Time of 50000 gives 50000
            // / 24000 + 1 = Day 3.
            long day = (time / 24000) + 1;
            String dayStr = "Day " + day;

            // Records sit 40 pixels apart while one wheel notch moves 18 pixels, and any record
            // not fully between y + 24 and the pane bottom is skipped.
            int ey = y + 30 + i * 40 - scrollOffsetRight;
            if (ey < y + 24 || ey + 32 > y + h) continue;

            // Draw node bullet on timeline
            g.m_280509_(x + 16, ey + 4, x + 21, ey + 9, 0xFF00FFCC);

            // The title leaves room for the day label on the right, but neither the title nor the
            // description is clipped below 40 pixels.
            int titleMaxW = w - this.f_96547_.m_92895_(dayStr) - 40;
            String clippedTitle = this.f_96547_.m_92834_(title, Math.max(40, titleMaxW));
            String clippedDesc = this.f_96547_.m_92834_(desc, Math.max(40, w - 40));

            g.m_280056_(this.f_96547_, clippedTitle, x + 28, ey, 0xFFFFFF, false);
            g.m_280056_(this.f_96547_, clippedDesc, x + 28, ey + 10, 0xAAAAAA, false);
            g.m_280056_(this.f_96547_, dayStr, x + w - this.f_96547_.m_92895_(dayStr) - 10, ey, 0x6688AA, false);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int guiWidth = Math.min(this.f_96543_ - 40, 420);
        int guiHeight = Math.min(this.f_96544_ - 40, 260);
        int left = (this.f_96543_ - guiWidth) / 2;
        int top = (this.f_96544_ - guiHeight) / 2;

        // Tab hit boxes use the full tab width and 14 pixels of height, slightly larger than the
        // drawn 12-pixel tabs.
        int tabWidth = (guiWidth - 28) / CATEGORIES.length;
        for (int i = 0; i < CATEGORIES.length; i++) {
            int tx = left + 14 + i * tabWidth;
            int ty = top + 22;
            if (mouseX >= tx && mouseX <= tx + tabWidth && mouseY >= ty && mouseY <= ty + 14) {
                // Switching tabs clears the selection and both scroll offsets before re-filtering,
                // which then selects the first entry if there is one.
                activeCategoryIndex = i;
                selectedEntryIndex = -1;
                scrollOffsetLeft = 0;
                scrollOffsetRight = 0;
                updateFilteredEntries();
                return true;
            }
        }

        int listLeft = left + 14;
        int listTop = top + 54;
        int listWidth = 120;
        int listHeight = guiHeight - 64;
        if (mouseX >= listLeft && mouseX <= listLeft + listWidth && mouseY >= listTop && mouseY <= listTop + listHeight) {
            // The row index ignores the 4-pixel top padding used when drawing: a click 40 pixels
            // below the list top with no scroll gives index 2, whose row is drawn from 40 to 56.
            int index = (int) ((mouseY - listTop + scrollOffsetLeft) / 18.0);
            // A click below the last entry falls through to the superclass handler.
            if (index >= 0 && index < filteredEntries.size()) {
                selectedEntryIndex = index;
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Any non-positive delta scrolls down by 18; only upward scrolling is floored, at zero,
        // and both panes move together wherever the pointer is.
        if (delta > 0) {
            scrollOffsetLeft = Math.max(0, scrollOffsetLeft - 18);
            scrollOffsetRight = Math.max(0, scrollOffsetRight - 18);
        } else {
            scrollOffsetLeft += 18;
            scrollOffsetRight += 18;
        }
        // The wheel event is always reported as handled.
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
