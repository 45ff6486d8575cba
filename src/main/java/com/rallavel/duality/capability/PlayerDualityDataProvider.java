/*
 * Attaches one PlayerDualityDataImpl to a player and saves it. getCapability hands out the shared
 * holder only for DualityCapability.PLAYER_DUALITY_DATA. serializeNBT and deserializeNBT copy
 * fields to and from a CompoundTag under short keys. The data object and its LazyOptional live as
 * long as the provider, so every lookup sees the same instance. Loading goes through the public
 * setters, so clamping and the unequip reset also apply to saved values.
 */
package com.rallavel.duality.capability;

import com.rallavel.duality.state.DualityState;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class PlayerDualityDataProvider implements ICapabilityProvider, ICapabilitySerializable<CompoundTag> {

    private final PlayerDualityDataImpl data = new PlayerDualityDataImpl();
    /**
     * Built once around the same data instance; cast() below only retypes this holder for the
     * requested capability type.
     */
    private final LazyOptional<PlayerDualityData> holder = LazyOptional.of(() -> data);

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The side argument is ignored, so the data is returned for any direction or a null side.
        if (cap == DualityCapability.PLAYER_DUALITY_DATA) {
            return holder.cast();
        }
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        // Only the fields below are written. Hit count, stand-still ticks, combat times, and the
        // life steal and burst flags are left out, so they come back at their defaults after a
        // load.
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("equipped", data.hasRelicEquipped());
        // A null state is written as the text none, which deserializeNBT turns back into null.
        tag.m_128359_("state", data.getActiveState() != null ? data.getActiveState().name() : "none");
        tag.m_128405_("corruption", data.getSoulCorruption());
        tag.m_128379_("msg", data.hasReceivedEquipMessage());
        tag.m_128379_("guide", data.hasReceivedGuideBook());
        tag.m_128405_("bal", data.getBalance());
        tag.m_128405_("balTimer", data.getBalanceBreakTimer());
        tag.m_128379_("balBreak", data.isBalanceBreakActive());
        tag.m_128356_("equinoxEnd", data.getEquinoxCooldownEnd());
        tag.m_128405_("rDeath", data.getRelicDeathCount());
        tag.m_128405_("rBoss", data.getRelicBossKills());
        tag.m_128405_("rKills", data.getRelicTotalKills());
        tag.m_128405_("rPerf", data.getRelicPerfectCount());
        tag.m_128405_("rBreak", data.getRelicBreakCount());
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Equipped is applied first because setRelicEquipped(false) clears state, corruption,
        // balance and cooldown fields. The setters after it then put the saved values back over
        // that reset.
        data.setRelicEquipped(tag.m_128471_("equipped"));
        String stateName = tag.m_128461_("state");
        // "none", a missing key, or a name that matches no DualityState constant loads as null.
        DualityState state = null;
        try {
            if (!"none".equals(stateName)) state = DualityState.valueOf(stateName);
        } catch (IllegalArgumentException unknownName) {
            // stays null
        }
        data.setActiveState(state);
        // setSoulCorruption clamps, so a stored 150 loads as 100.
        data.setSoulCorruption(tag.m_128451_("corruption"));
        // The hint flags can only be turned on here, never cleared, since the data type offers no
        // way to unset them.
        if (tag.m_128471_("msg")) data.markEquipMessageReceived();
        if (tag.m_128471_("guide")) data.markGuideBookReceived();
        // The balance goes through setBalance, so a stored value outside -100..100 is clamped on
        // load.
        if (tag.m_128441_("bal")) data.setBalance(tag.m_128451_("bal"));
        data.setBalanceBreakTimer(tag.m_128451_("balTimer"));
        data.setBalanceBreakActive(tag.m_128471_("balBreak"));
        data.setEquinoxCooldownEnd(tag.m_128454_("equinoxEnd"));
        if (tag.m_128441_("rDeath")) data.setRelicDeathCount(tag.m_128451_("rDeath"));
        data.setRelicBossKills(tag.m_128451_("rBoss"));
        data.setRelicTotalKills(tag.m_128451_("rKills"));
        data.setRelicPerfectCount(tag.m_128451_("rPerf"));
        data.setRelicBreakCount(tag.m_128451_("rBreak"));
    }
}
