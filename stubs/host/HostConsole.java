// Stand-in for the host's console (a NeoForge server with its players' clients cannot be had here): starts the
// host, logs in the players named on the command line (a leading @ makes an operator) and reads one action a line.
package host;

import com.velvinex.ah.network.S2COpenAhBid;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.core.component.DataComponents;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class HostConsole {

    private static final Map<String, Integer> KEYS = Map.of("enter", GLFW.GLFW_KEY_ENTER,
            "escape", GLFW.GLFW_KEY_ESCAPE, "backspace", GLFW.GLFW_KEY_BACKSPACE);

    private final Host host = new Host();
    private final Map<String, ServerPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, AbstractContainerMenu> shownMenus = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public static void main(String[] args) throws Exception {
        HostConsole console = new HostConsole();
        for (String arg : String.join(" ", args).trim().split("\\s+")) {
            if (!arg.isEmpty()) console.login(arg.replace("@", ""), arg.startsWith("@"));
        }
        console.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Only leading blanks go: "tab /arcadia_ah bid " completes the empty next argument.
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                console.act(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            console.flush();
        }
        System.exit(0);
    }

    private void login(String name, boolean op) {
        players.put(name, host.login(name, op));
    }

    private void act(String line) {
        String[] w = line.split(" ", 3);
        if (w[0].equals("tick")) {
            host.tick(Integer.parseInt(w[1]));
            return;
        }
        String rest = line.substring(w[0].length()).strip();
        if (rest.startsWith("/")) {
            host.command(w[0].equalsIgnoreCase("console") ? null : player(w[0]), rest);
            return;
        }
        String arg = w.length > 2 ? w[2] : "";
        switch (w.length > 1 ? w[1] : "") {
            case "login" -> login(w[0], players.containsKey(w[0]) && players.get(w[0]).hasPermissions(4));
            case "logout" -> host.logout(player(w[0]));
            case "tab" -> System.out.println(w[0] + " [tab] " + String.join(", ", host.complete(player(w[0]), arg)));
            case "give" -> give(player(w[0]), arg.split(" "));
            case "open_ah_bid" -> {
                String[] a = arg.split(" ", 6);
                PacketDistributor.sendToPlayer(player(w[0]), new S2COpenAhBid(a[0], a[5], Long.parseLong(a[1]),
                        Long.parseLong(a[2]), a[3], Long.parseLong(a[4])));
                host.settle();
                printScreen(w[0]);
            }
            case "screen" -> screen(w[0], arg);
            default -> throw new IllegalArgumentException("unknown action: " + line);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = host.server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** The host's own give: a stack in the player's main hand. */
    private void give(ServerPlayer p, String[] a) {
        ResourceLocation id = ResourceLocation.parse(a[0]);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("unknown item " + id);
        int count = a.length > 1 ? Integer.parseInt(a[1]) : 1;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(id), count));
    }

    private void screen(String name, String arg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null || mc.getConnectedPlayer() != player(name)) {
            throw new IllegalArgumentException(name + " has no screen open");
        }
        String[] a = arg.split(" ", 2);
        switch (a[0]) {
            case "type" -> a[1].chars().forEach(c -> mc.screen.charTyped((char) c, 0));
            case "key" -> mc.screen.keyPressed(KEYS.get(a[1]), 0, 0);
            case "click" -> mc.screen.children().stream()
                    .filter(c -> c instanceof Button b && b.getMessage().getString().equals(a[1]))
                    .findFirst().map(b -> (Button) b)
                    .orElseThrow(() -> new IllegalArgumentException("no button " + a[1])).onPress();
            default -> throw new IllegalArgumentException("unknown screen action " + a[0]);
        }
        host.settle();
        printScreen(name);
    }

    private static void printScreen(String name) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) {
            System.out.println(name + " [screen] closed");
            return;
        }
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, 0, 0, 0f);
        System.out.println(name + " [screen] " + String.join(" | ", g.drawnText()));
    }

    /** Prints what each player was shown since the last line: chat, then a newly opened menu. */
    private void flush() {
        host.server.consoleLog().forEach(c -> System.out.println("console: " + plain(c)));
        host.server.consoleLog().clear();
        for (ServerPlayer p : host.server.getPlayerList().getPlayers()) {
            String name = p.getGameProfile().getName();
            p.chatLog().forEach(c -> System.out.println(name + ": " + plain(c)));
            p.chatLog().clear();
            if (p.containerMenu != shownMenus.get(name) && p.containerMenu != p.inventoryMenu) {
                shownMenus.put(name, p.containerMenu);
                printMenu(name, p.containerMenu);
            }
        }
    }

    private static void printMenu(String name, AbstractContainerMenu menu) {
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack s = menu.getSlot(i).getItem();
            if (s.isEmpty()) continue;
            StringBuilder line = new StringBuilder(name + " [menu] slot " + i + ": " + plain(s.getHoverName()));
            ItemLore lore = s.get(DataComponents.LORE);
            if (lore != null) lore.lines().forEach(l -> line.append(" | ").append(plain(l)));
            System.out.println(line);
        }
    }

    /** The text without its § formatting codes. */
    private static String plain(Component c) {
        return c.getString().replaceAll("§.", "");
    }
}
