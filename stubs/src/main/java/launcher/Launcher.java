// Stand-in for the game and Forge's mod loader: loads Duality as Forge does, starts a one-level single-player
// server with one player, and reads lines from standard input: `/...` runs a command, plain verbs do what the game does.
package launcher;

import com.rallavel.duality.Duality;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.LootModifierManager;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.api.CuriosApi;

public final class Launcher {
    private static final String MOD_PACKAGE = "com.rallavel.duality";
    private static final String[] VANILLA = {
            "net.minecraft.world.item.Items", "net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
            "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.damagesource.DamageTypes",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraftforge.common.ForgeMod"};

    private final Minecraft mc = Minecraft.m_91087_();
    private final Map<String, IGuiOverlay> overlays;
    private final List<KeyMapping> keys;
    private final MinecraftServer server;
    private final Commands commands = new Commands();
    private final RecipeManager recipes = new RecipeManager();
    private final LootModifierManager lootModifiers = new LootModifierManager();
    private Map<ResourceLocation, String> lootTables;
    private ServerPlayer player;

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        Launcher game = new Launcher();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                game.handle(line);
            } catch (IllegalArgumentException e) { // a typed name that the game does not know
                System.out.println("[launcher] " + line + " refused: " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("[launcher] " + line + " failed: " + e);
                e.printStackTrace(System.out);
            }
            game.mc.m_91106_().played.forEach(s -> System.out.println("[sound] " + s)); // what the sound manager started
            game.mc.m_91106_().played.clear();
            System.out.flush();
        }
        game.stop();
    }

    private Launcher() throws Exception {
        for (String name : VANILLA) Class.forName(name);
        // 1. Forge constructs the @Mod class and registers every @Mod.EventBusSubscriber on its bus.
        new Duality();
        net.minecraftforge.fml.ModLoadingContext.get().configs.forEach(c -> c.load(Duality.class.getAnnotation(Mod.class).value())); // configs load after construction
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Every annotated class is registered whatever sides and mod id its annotation names;
        // Forge registers only subscribers that match the running side and mod.
        for (Class<?> c : modClasses()) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null) (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // 2. Mod-bus loading events.
        RegisterEvent.fireAll(modBus);
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.getRenderers().forEach((type, provider) -> say("[launcher] entity renderer " + ForgeRegistries.ENTITY_TYPES.getKey(type)
                + ": " + provider.create(new EntityRendererProvider.Context()).getClass().getSimpleName()));
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        modBus.post(keyEvent);
        keys = keyEvent.getKeyMappings();
        RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent();
        modBus.post(overlayEvent);
        overlays = overlayEvent.getOverlays();
        // 3. The integrated server: data reload, commands, one level, one player.
        // Datapack registries: the damage types of data/<ns>/damage_type/*.json.
        ResourceManager.CLASSPATH.readFiles("data", "damage_type", ".json").forEach((id, text) -> {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
            net.minecraft.core.MappedRegistry.byKey(net.minecraft.core.registries.Registries.f_268580_).register(id,
                    new net.minecraft.world.damagesource.DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
        });
        net.minecraft.tags.DamageTypeTags.reload(ResourceManager.CLASSPATH); // and their tags, data/<ns>/tags/damage_type/*.json
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener listener : reload.getListeners()) listener.reloadNow(ResourceManager.CLASSPATH);
        recipes.reloadNow(ResourceManager.CLASSPATH);
        lootModifiers.reloadNow(ResourceManager.CLASSPATH);
        lootTables = ResourceManager.CLASSPATH.readFiles("data", "loot_tables", ".json");
        top.theillusivec4.curios.api.type.capability.ICuriosItemHandler.reload(ResourceManager.CLASSPATH);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        logIn(new ServerPlayer(server.m_129783_(), "Player"));
    }

    private void logIn(ServerPlayer p) {
        player = p;
        server.m_6846_().placeNewPlayer(p);
        ClientLevel clientLevel = new ClientLevel(server.m_129783_());
        mc.f_91073_ = clientLevel;
        mc.setPlayer(new LocalPlayer(clientLevel, p));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p)); // the client player exists: the login sync reaches it
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RecipesUpdatedEvent()); // the server's recipes reach the client
    }

    private void stop() {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            commands.m_230957_(source(), line);
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "summon", "spawn" -> summon(a[1], a[0].equals("spawn") ? MobSpawnType.NATURAL : MobSpawnType.COMMAND);
            case "give" -> {
                player.m_8061_(EquipmentSlot.MAINHAND, stack(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1));
                player.detectEquipmentUpdates(); // the held item's modifiers apply before the next swing, as a tick would
                say("[launcher] main hand: " + describe(player.m_21120_(InteractionHand.MAIN_HAND)));
            }
            case "equip" -> {
                String refused = CuriosApi.getCuriosInventory(player).resolve().get()
                        .equip(a.length > 2 ? a[2] : "curio", stack(a[1], 1));
                say("[launcher] equip " + a[1] + (refused == null ? " done" : " refused: " + refused));
            }
            case "unequip" -> {
                boolean ok = CuriosApi.getCuriosInventory(player).resolve().get()
                        .unequip(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
                say("[launcher] unequip " + a[1] + (ok ? " done" : " refused"));
            }
            case "attack" -> {
                if (a.length == 1 && findTarget(null).isEmpty()) { // a left click with nothing under the crosshair
                    MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickEmpty(mc.f_91074_));
                    say("[launcher] attack: nothing under the crosshair");
                    return;
                }
                Entity t = target(a.length > 1 ? a[1] : null);
                player.m_7618_(EntityAnchorArgument.Anchor.EYES, t.m_146892_()); // the player aims at what he hits
                player.m_5706_(t);
            }
            case "struck" -> { // a mob's melee hit on the player, with its attack damage
                LivingEntity mob = (LivingEntity) target(a.length > 1 ? a[1] : null);
                var damage = mob.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
                if (damage == null) throw new IllegalArgumentException(describe(mob) + " has no attack damage");
                // Only the attack damage attribute is dealt; the game's mob melee attack also adds
                // enchantment bonus damage, knockback and fire aspect.
                say("[launcher] struck by " + describe(mob) + ": " + player.m_6469_(player.m_269291_().m_269333_(mob), (float) damage.m_22135_()));
            }
            case "use" -> use(a.length > 1 ? a[1] : null);
            case "release" -> player.m_5810_();
            case "key" -> key(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "look" -> { // the client's crosshair pick; the player turns to it
                mc.f_91076_ = target(a.length > 1 ? a[1] : null);
                player.m_7618_(EntityAnchorArgument.Anchor.EYES, mc.f_91076_.m_146892_());
            }
            case "hud" -> hud();
            case "tooltip" -> tooltip();
            case "list" -> list();
            case "relog" -> relog();
            case "respawn" -> respawn(false);
            case "weather" -> { // as /weather rain|clear
                boolean rain = a[1].equals("rain");
                if (!rain && !a[1].equals("clear")) throw new IllegalArgumentException("weather rain|clear");
                player.m_284548_().m_8606_(rain ? 0 : 6000, rain ? 6000 : 0, rain, false);
                say("[launcher] weather " + a[1]);
            }
            case "setblock" -> { // as /setblock <x> <y> <z> <block>
                net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                player.m_9236_().m_7731_(pos, net.minecraft.world.level.block.Block.byId(new ResourceLocation(a[4])).m_49966_(), 3);
                say("[launcher] " + pos.m_123344_() + " is " + player.m_9236_().m_8055_(pos));
            }
            case "dimension" -> dimension(a[1]);
            case "tp" -> {
                player.m_6034_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                say("[launcher] at " + player.m_20183_().m_123344_());
            }
            case "generate" -> generate(a[1]);
            case "click" -> say("[launcher] click: " + mc.f_91080_.m_6375_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0));
            case "type" -> line.substring(5).chars().forEach(c -> mc.f_91080_.m_5534_((char) c, 0));
            case "esc" -> { // the Esc key on the open screen: its own onClose
                if (mc.f_91080_ == null) throw new IllegalArgumentException("no screen is open");
                mc.f_91080_.m_7379_();
                say("[launcher] esc: " + (mc.f_91080_ == null ? "no screen open" : mc.f_91080_.getClass().getSimpleName() + " open"));
            }
            case "craft" -> craft(java.util.Arrays.copyOfRange(a, 1, a.length));
            case "loot" -> loot(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            default -> say("[launcher] unknown verb: " + a[0]);
        }
    }

    private CommandSourceStack source() {
        // Commands always run at permission level 4; the game derives the single-player host's
        // level from whether cheats are allowed.
        return new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), 4, server);
    }

    /**
     * Each server tick is followed by exactly one client tick on the same thread; in the game the
     * integrated server ticks on its own thread, so the two sides are not in lockstep.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            for (ServerLevel level : server.m_129785_()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            }
            server.tick();
            for (ServerLevel level : server.m_129785_()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            clientTick();
        }
    }

    private void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.f_91074_.m_8119_();
        mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void summon(String id, MobSpawnType reason) {
        ResourceLocation key = new ResourceLocation(id);
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(key)) throw new IllegalArgumentException("unknown entity " + id);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        Entity e = type.m_20615_(player.m_9236_());
        e.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        // A NATURAL spawn here skips the spawn-rule and placement checks the game's natural
        // spawner makes; only the finalize-spawn event and the level's add decide whether the mob
        // appears.
        if (e instanceof Mob mob) ForgeEventFactory.onFinalizeSpawn(mob, player.m_284548_(), player.m_284548_().m_6436_(mob.m_20183_()), reason, null, null);
        boolean added = player.m_9236_().m_7967_(e);
        say("[launcher] " + (added ? "summoned " + describe(e) : "spawn of " + id + " was refused"));
    }

    private void use(String targetName) {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (targetName != null) {
            LivingEntity target = (LivingEntity) target(targetName);
            player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_()); // the player right-clicks what it looks at
            mc.f_91076_ = target;
            // Goes straight to the item's entity use; the game's Player.interactOn first posts
            // Forge's entity-interact event and lets the entity answer the click itself.
            InteractionResult result = held.m_41720_().m_6880_(held, player, target, InteractionHand.MAIN_HAND);
            say("[launcher] use on target: " + result);
            if (result != InteractionResult.PASS) return; // a passed entity click goes on to the item's own use, as in the game
        }
        // ItemStack.use is called directly, without the right-click-item event the game's
        // server-side useItem posts before it.
        say("[launcher] use: " + held.m_41682_(player.m_9236_(), player, InteractionHand.MAIN_HAND).m_19089_());
    }

    private void key(String name, int ticks) {
        KeyMapping key = keys.stream().filter(k -> k.name.equals(name) || k.name.endsWith("." + name)
                || String.valueOf((char) k.key).equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping " + name));
        key.setDown(true);
        for (int i = 0; i < ticks; i++) tick(1);
        key.setDown(false);
        tick(1);
    }

    private void hud() {
        GuiGraphics graphics = new GuiGraphics();
        ForgeGui gui = new ForgeGui();
        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, mc.partialTick));
        view();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                new PoseStack(), 0, mc.f_91063_.m_109153_())); // the level is drawn before the GUI
        RenderGuiOverlayEvent.Pre pre = new RenderGuiOverlayEvent.Pre(mc.m_91268_(), graphics, 0, VanillaGuiOverlay.HOTBAR.type());
        // Only the hotbar's Pre and Post overlay events are posted, Post only when Pre was not
        // cancelled; the game posts the pair around every overlay it draws.
        if (!MinecraftForge.EVENT_BUS.post(pre)) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), graphics, 0, VanillaGuiOverlay.HOTBAR.type()));
        }
        overlays.values().forEach(o -> o.render(gui, graphics, 0, w, h));
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(graphics, 0, 0, 0);
        GuiGraphics.RECORDED.forEach(t -> System.out.println("[hud] " + t));
        GuiGraphics.RECORDED.clear();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, mc.partialTick));
    }

    /** The frame's camera follows the player's eyes; Forge's viewport events may turn it and change the fog (printed when they do). */
    private void view() {
        net.minecraft.client.Camera camera = mc.f_91063_.m_109153_();
        camera.position = mc.f_91074_.m_146892_();
        camera.yRot = mc.f_91074_.m_146908_();
        camera.xRot = mc.f_91074_.m_146909_();
        camera.initialized = true;
        var angles = new net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles(camera, camera.yRot, camera.xRot, 0);
        MinecraftForge.EVENT_BUS.post(angles);
        if (angles.getYaw() != camera.yRot || angles.getPitch() != camera.xRot || angles.getRoll() != 0) {
            say(String.format("[view] camera turned to yaw %.2f pitch %.2f roll %.2f", angles.getYaw(), angles.getPitch(), angles.getRoll()));
        }
        // The starting fog colour is fixed, not computed from time of day, weather or biome as the
        // game's fog renderer does.
        float[] sky = {0.75F, 0.85F, 1.0F}; // the plains' clear-day fog colour
        var color = new net.minecraftforge.client.event.ViewportEvent.ComputeFogColor(camera, sky[0], sky[1], sky[2]);
        MinecraftForge.EVENT_BUS.post(color);
        if (color.getRed() != sky[0] || color.getGreen() != sky[1] || color.getBlue() != sky[2]) {
            say(String.format("[view] fog colour %.3f %.3f %.3f", color.getRed(), color.getGreen(), color.getBlue()));
        }
        float far = 12 * 16; // render distance 12 chunks
        var fog = new net.minecraftforge.client.event.ViewportEvent.RenderFog(camera, far);
        MinecraftForge.EVENT_BUS.post(fog);
        if (fog.getFarPlaneDistance() != far) say(String.format("[view] fog ends at %.1f blocks", fog.getFarPlaneDistance()));
    }

    private void tooltip() {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        List<Component> lines = held.m_41651_(player, TooltipFlag.f_256752_);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(held, player, lines, TooltipFlag.f_256752_));
        lines.forEach(l -> System.out.println("[tooltip] " + l.getString()));
    }

    /** Lays the items (ids, or `hand` for the held stack) into a 3x3 grid and takes the result into the main hand. */
    private void craft(String[] items) {
        List<ItemStack> contents = new ArrayList<>();
        for (String id : items) contents.add(id.equals("hand") ? player.m_21120_(InteractionHand.MAIN_HAND) : stack(id, 1));
        TransientCraftingContainer grid = new TransientCraftingContainer(3, 3, contents);
        var recipe = recipes.getRecipeFor(grid, 3, 3, player.m_9236_());
        if (recipe.isEmpty()) {
            say("[launcher] craft: no recipe matches");
            return;
        }
        // The ingredients are not used up and no crafted-item event fires, as taking the result
        // from the game's result slot would do; the result simply replaces whatever the main hand
        // held.
        ItemStack result = recipe.get().m_5874_(grid, player.m_9236_().m_9598_());
        player.m_8061_(EquipmentSlot.MAINHAND, result);
        player.detectEquipmentUpdates();
        say("[launcher] craft " + recipe.get().m_6423_() + ": main hand: " + describe(result) + (result.m_41783_() == null ? "" : " " + result.m_41783_()));
    }

    /**
     * Opens n chests that carry the loot table: its own pools roll when the data holds it (data/<ns>/loot_tables/), then
     * the global loot modifiers act on what was rolled; everything the chests hold is counted.
     */
    private void loot(String table, int n) {
        ResourceLocation id = new ResourceLocation(table);
        net.minecraft.util.RandomSource random = player.m_9236_().f_46441_;
        String text = lootTables.get(id);
        com.google.gson.JsonObject data = text == null ? null : com.google.gson.JsonParser.parseString(text).getAsJsonObject();
        Map<String, Integer> found = new java.util.TreeMap<>(), skipped = new java.util.TreeMap<>();
        for (int i = 0; i < n; i++) {
            ObjectArrayList<ItemStack> rolled = new ObjectArrayList<>();
            if (data != null) rollPools(data, random, rolled, skipped);
            for (ItemStack s : lootModifiers.modifyLoot(rolled, new LootContext(id, random))) {
                found.merge(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())), s.m_41613_(), Integer::sum);
            }
        }
        say("[launcher] loot " + id + " x" + n + ": " + (found.isEmpty() ? "nothing" : found)
                + (data == null ? " (no table data: modifiers only)" : "") + (skipped.isEmpty() ? "" : " skipped entries " + skipped));
    }

    /** Each pool rolls its rolls times a weighted entry: an item entry (with set_count) yields its stack; other kinds are skipped. */
    private static void rollPools(com.google.gson.JsonObject table, net.minecraft.util.RandomSource random,
                                  List<ItemStack> out, Map<String, Integer> skipped) {
        if (!table.has("pools")) return;
        for (var p : table.getAsJsonArray("pools")) {
            var pool = p.getAsJsonObject();
            List<com.google.gson.JsonObject> entries = new ArrayList<>();
            pool.getAsJsonArray("entries").forEach(e -> entries.add(e.getAsJsonObject()));
            int total = entries.stream().mapToInt(Launcher::weight).sum();
            // Pool and entry conditions, bonus rolls and every function but set_count are ignored,
            // so a table may roll entries or counts the game would not.
            for (int r = number(pool.get("rolls"), random); r > 0 && total > 0; r--) {
                int pick = random.m_188503_(total);
                com.google.gson.JsonObject entry = null;
                for (var e : entries) {
                    entry = e;
                    if ((pick -= weight(e)) < 0) break;
                }
                String type = entry.get("type").getAsString();
                if (!type.equals("minecraft:item")) {
                    skipped.merge(type, 1, Integer::sum);
                    continue;
                }
                int count = 1;
                if (entry.has("functions")) for (var f : entry.getAsJsonArray("functions")) {
                    if (f.getAsJsonObject().get("function").getAsString().equals("minecraft:set_count")) count = number(f.getAsJsonObject().get("count"), random);
                }
                if (count > 0) out.add(stack(entry.get("name").getAsString(), count));
            }
        }
    }

    /** A loot entry's weight (1 when it names none). */
    private static int weight(com.google.gson.JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    /** A loot number: a constant, or {"min", "max"} drawn uniformly. */
    private static int number(com.google.gson.JsonElement value, net.minecraft.util.RandomSource random) {
        if (value.isJsonPrimitive()) return Math.round(value.getAsFloat());
        var range = value.getAsJsonObject();
        return random.m_216332_((int) Math.floor(range.get("min").getAsFloat()), (int) Math.floor(range.get("max").getAsFloat()));
    }

    /** The player passes a portal into another level: leaves one level, joins the other, the client follows. */
    private void dimension(String id) {
        ServerLevel to = null;
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().m_135782_().equals(new ResourceLocation(id))) to = level;
        }
        if (to == null) throw new IllegalArgumentException("no level " + id);
        if (player.m_9236_().m_46472_().m_135782_().m_135815_().equals("the_end") && to == server.m_129783_()) {
            respawn(true); // the End's exit portal: the game makes the player anew, keeping everything
            return;
        }
        player.changeDimension(to);
        ClientLevel clientLevel = new ClientLevel(to);
        mc.f_91073_ = clientLevel;
        LocalPlayer oldLocal = mc.f_91074_;
        mc.setPlayer(new LocalPlayer(clientLevel, player));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.Clone(oldLocal, mc.f_91074_));
        say("[launcher] now in " + to.m_46472_().m_135782_());
    }

    /**
     * The chunk at the player generates with a structure of the data (data/<ns>/worldgen/structure/<path>.json): its
     * type's codec builds it, it finds its generation point and lays out its pieces, the start is recorded and the
     * pieces are placed. Terrain height is the first free block of the level's column.
     */
    private void generate(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        String text = ResourceManager.CLASSPATH.readFiles("data", "worldgen/structure", ".json").get(rl);
        if (text == null) throw new IllegalArgumentException("no structure data " + id);
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
        net.minecraft.world.level.levelgen.structure.StructureType<?> type = net.minecraft.core.MappedRegistry
                .byKey(net.minecraft.core.registries.Registries.f_256938_).m_7745_(new ResourceLocation(json.get("type").getAsString()));
        net.minecraft.world.level.levelgen.structure.Structure structure =
                type.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, json).result().orElseThrow();
        ServerLevel level = player.m_284548_();
        net.minecraft.world.level.ChunkPos chunk = new net.minecraft.world.level.ChunkPos(player.m_20183_().m_123341_() >> 4, player.m_20183_().m_123343_() >> 4);
        net.minecraft.world.level.chunk.ChunkGenerator generator = new net.minecraft.world.level.chunk.ChunkGenerator() {
            @Override
            public int m_223235_(int x, int z, net.minecraft.world.level.levelgen.Heightmap.Types t,
                                 net.minecraft.world.level.LevelHeightAccessor h, net.minecraft.world.level.levelgen.RandomState r) {
                // The heightmap type t is ignored: any non-air block counts as ground for every
                // type, whereas the game keeps separate heightmaps such as MOTION_BLOCKING and
                // OCEAN_FLOOR.
                for (int y = h.m_151558_() - 1; y >= h.m_141937_(); y--) {
                    if (!level.m_8055_(new net.minecraft.core.BlockPos(x, y, z)).isAir()) return y + 1;
                }
                return h.m_141937_();
            }
        };
        // The random is seeded from the chunk coordinates alone, so a given chunk always generates
        // alike; the game's structure seeding also mixes in the world seed.
        var stub = structure.m_214086_(new net.minecraft.world.level.levelgen.structure.Structure.GenerationContext(generator,
                new net.minecraft.world.level.levelgen.RandomState(),
                net.minecraft.util.RandomSource.m_216335_(chunk.f_45578_ * 341873128712L + chunk.f_45579_ * 132897987541L), chunk, level));
        if (stub.isEmpty()) {
            say("[launcher] " + id + " finds no generation point here");
            return;
        }
        var builder = new net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        var start = new net.minecraft.world.level.levelgen.structure.StructureStart(builder.pieces());
        level.m_215010_().addStart(net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256944_, rl), start);
        say("[launcher] generated " + id + " at " + stub.get().position().m_123344_() + ": " + start.m_73602_().size() + " pieces");
        for (var piece : start.m_73602_()) {
            // Every piece is placed in one pass within the whole start's bounding box; the game
            // places pieces chunk by chunk, each call clipped to the chunk being decorated.
            piece.m_213694_(level, level.m_215010_(), generator, level.f_46441_, start.m_73601_(), chunk, stub.get().position());
            say("[launcher]   piece " + piece.createTag(new net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext()));
        }
        for (var chest : level.blockEntities()) { // the chests the pieces placed, with the table each keeps
            if (chest.lootTable != null && start.m_73601_().m_71051_(chest.pos)) say("[launcher]   chest at " + chest.pos.m_123344_() + ": " + chest.lootTable);
        }
    }

    /**
     * The player dies (as /kill does, if still alive) or leaves the End (keepEverything), and the game makes a new player
     * from the old one: the old leaves its level, the new takes over (Clone), joins the overworld at its spawn and
     * PlayerRespawnEvent fires; the client gets the new player.
     */
    private void respawn(boolean keepEverything) {
        ServerPlayer old = player;
        if (!keepEverything && old.m_6084_()) old.m_6469_(old.m_269291_().m_269264_(), Float.MAX_VALUE);
        if (!keepEverything && old.m_6084_()) {
            say("[launcher] the player did not die");
            return;
        }
        server.m_6846_().remove(old);
        ServerPlayer next = new ServerPlayer(server.m_129783_(), old.m_6302_());
        next.restoreFrom(old, keepEverything);
        net.minecraft.core.BlockPos spawn = server.m_129783_().m_220360_();
        // The new player stands at the centre of the world spawn block; the game would first try a
        // bed or respawn anchor the player set and spreads players around the spawn.
        next.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        player = next;
        server.m_6846_().placeNewPlayer(next);
        ClientLevel clientLevel = new ClientLevel(server.m_129783_()); // the respawn packet reaches the client first
        mc.f_91073_ = clientLevel;
        LocalPlayer oldLocal = mc.f_91074_;
        mc.setPlayer(new LocalPlayer(clientLevel, next));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(next));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.Clone(oldLocal, mc.f_91074_));
        say("[launcher] respawned " + describe(next) + " at " + next.m_20183_().m_123344_());
    }

    /** Logout saves the player (Forge data and capabilities included); a new player object loaded from that save logs in. */
    private void relog() {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        net.minecraft.nbt.CompoundTag saved = player.m_20240_(new net.minecraft.nbt.CompoundTag());
        server.m_6846_().remove(player);
        ServerPlayer next = new ServerPlayer(server.m_129783_(), player.m_7755_().getString());
        next.m_20258_(saved);
        CuriosApi.getCuriosInventory(next).ifPresent(inv -> CuriosApi.getCuriosInventory(player).ifPresent(inv::copyFrom)); // Curios saves it with the player
        logIn(next);
        say("[launcher] relogged " + next.m_20148_());
    }

    private void list() {
        for (Entity e : player.m_284548_().m_8583_()) {
            StringBuilder sb = new StringBuilder("[entity] " + describe(e));
            if (e instanceof LivingEntity le) {
                for (MobEffectInstance effect : le.m_21220_()) {
                    sb.append(" ").append(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()))
                            .append("(").append(effect.m_19557_()).append("t)");
                }
            }
            say(sb.toString());
        }
    }

    /** A target by entity id, by type id ("zombie", "minecraft:zombie"), or the nearest living non-player. */
    private Entity target(String name) {
        return findTarget(name).orElseThrow(() -> new IllegalArgumentException("no target " + (name == null ? "near" : name)));
    }

    private java.util.Optional<Entity> findTarget(String name) {
        List<Entity> all = new ArrayList<>();
        player.m_284548_().m_8583_().forEach(all::add);
        // The nearest living non-player by squared distance wins, with no reach or line-of-sight
        // limit, unlike the game's crosshair pick.
        return all.stream().filter(e -> e != player && e instanceof LivingEntity && e.m_6084_())
                .filter(e -> name == null || String.valueOf(e.m_19879_()).equals(name)
                        || ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().equals(name)
                        || ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).m_135815_().equals(name))
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)));
    }

    private static ItemStack stack(String id, int count) {
        ResourceLocation key = new ResourceLocation(id);
        if (!ForgeRegistries.ITEMS.containsKey(key)) throw new IllegalArgumentException("unknown item " + id);
        return new ItemStack(ForgeRegistries.ITEMS.getValue(key), count);
    }

    private static String describe(ItemStack s) {
        return s.m_41619_() ? "empty" : s.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(s.m_41720_());
    }

    private static String describe(Entity e) {
        String s = "#" + e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + " \"" + e.m_7755_().getString() + "\"";
        if (e instanceof net.minecraft.world.entity.item.ItemEntity item) return s + " " + describe(item.m_32055_());
        return e instanceof LivingEntity le ? s + " health " + le.m_21223_() + "/" + le.m_21233_() : s;
    }

    private static void say(String text) {
        System.out.println(text);
    }

    /** Every class of the mod, from the classpath folder or jar that holds it. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> found = new ArrayList<>();
        URL root = Duality.class.getProtectionDomain().getCodeSource().getLocation();
        Path base = Paths.get(root.toURI());
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(base)) {
            try (Stream<Path> files = Files.walk(base.resolve(MOD_PACKAGE.replace('.', File.separatorChar)))) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(base.relativize(p).toString()));
            }
        } else {
            try (java.util.zip.ZipFile jar = new java.util.zip.ZipFile(base.toFile())) {
                jar.stream().map(java.util.zip.ZipEntry::getName)
                        .filter(n -> n.startsWith(MOD_PACKAGE.replace('.', '/')) && n.endsWith(".class")).forEach(names::add);
            }
        }
        for (String n : names) {
            String cls = n.substring(0, n.length() - 6).replace(File.separatorChar, '.').replace('/', '.');
            found.add(Class.forName(cls, false, Launcher.class.getClassLoader()));
        }
        return found;
    }
}
