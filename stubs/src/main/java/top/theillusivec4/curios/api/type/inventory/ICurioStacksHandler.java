// Stand-in for Curios' ICurioStacksHandler: one slot type (id and its stacks) of an entity's curios inventory.
package top.theillusivec4.curios.api.type.inventory;

/**
 * An interface in Curios; here a fixed-size class.
 */
public class ICurioStacksHandler {
    private final IDynamicStackHandler stacks;

    public ICurioStacksHandler(int size) { stacks = new IDynamicStackHandler(size); }

    public int getSlots() { return stacks.getSlots(); }

    public IDynamicStackHandler getStacks() { return stacks; }
}
