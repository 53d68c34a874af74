/*
 * Client dialog, opened from an S2COpenAhBid packet, that shows the item, buy-now price, standing
 * bid and minimum bid and takes a typed amount. Confirming, by button or Enter, parses the amount
 * and checks it locally against the minimum, then sends a C2SAhBid with the listing id and closes.
 * Cancelling, by button or Escape, sends a dashboard OPEN_TAB action before closing. init places
 * the widgets and render draws the text, both from the same panel position centred on the screen.
 */
package com.velvinex.ah.client;

import com.velvinex.ah.network.C2SAhBid;
import com.velvinex.ah.network.S2COpenAhBid;
import com.velvinex.lib.client.ArcadiaTheme;
import com.velvinex.lib.economy.EconomyService;
import com.velvinex.lib.network.C2SDashboardAction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Small dialog to type a bid: a readout of the standing price and the floor,
 * one field, confirm.
 */
public class AhBidScreen extends Screen {

    /**
     * init and render both place things relative to these sizes, so they must change together.
     */
    private static final int PANEL_W = 210;
    private static final int PANEL_H = 132;

    /**
     * Packet data held for the screen's lifetime and read by init, render and confirm.
     */
    private final S2COpenAhBid data;

    private EditBox bidInput;
    /**
     * Empty means no message; confirm sets it and render shows it only when non-empty.
     */
    private Component error = Component.empty();

    public AhBidScreen(S2COpenAhBid data) {
        super(Component.translatable("arcadia_ah.gui.bid.title"));
        this.data = data;
    }

    public static void open(S2COpenAhBid data) {
        Minecraft.getInstance().setScreen(new AhBidScreen(data));
    }

    @Override
    protected void init() {
        // Recomputed whenever init runs, including after a window resize, so the widgets follow
        // the new centre.
        int cx = width / 2;
        int panelY = height / 2 - PANEL_H / 2;

        // The field sits at panelY+76, below the last readout line (+64) and above the error line
        // (+96).
        bidInput = new EditBox(font, cx - 60, panelY + 76, 120, 16,
                Component.translatable("arcadia_ah.gui.bid.amount_hint"));
        // 15 characters keep the parsed value well inside a long.
        bidInput.setMaxLength(15);
        // Prefilled with the minimum bid but at least 1: a minimum of 0 shows "1" and one of 250
        // shows "250".
        bidInput.setValue(Long.toString(Math.max(1, data.minimumBid())));
        addRenderableWidget(bidInput);

        // Two 80-wide buttons 8 pixels apart along the panel bottom: confirm spans cx-84 to cx-4,
        // cancel cx+4 to cx+84.
        addRenderableWidget(Button.builder(
                        Component.translatable("arcadia_ah.gui.bid.confirm"),
                        b -> confirm())
                .bounds(cx - 84, panelY + PANEL_H - 26, 80, 18).build());

        addRenderableWidget(Button.builder(
                        Component.translatable("arcadia_ah.gui.bid.cancel"),
                        b -> back())
                .bounds(cx + 4, panelY + PANEL_H - 26, 80, 18).build());

        // Focus and an end cursor let the player edit the prefilled value straight away.
        setInitialFocus(bidInput);
        bidInput.moveCursorToEnd(false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Handled before super, so Enter confirms instead of reaching the edit box, and Escape
        // goes through back, which sends the dashboard request rather than only closing.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            confirm();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            back();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void back() {
        // The request goes out before onClose, so cancelling both closes this dialog and asks the
        // server for the dashboard tab.
        PacketDistributor.sendToServer(new C2SDashboardAction(C2SDashboardAction.OPEN_TAB, "3"));
        onClose();
    }

    /**
     * "1,500" parses to 1500; against a minimum of 2000 that shows too_low with the formatted 2000
     * and leaves the dialog open. Empty or non-numeric input shows invalid. Only an accepted
     * amount is sent.
     */
    private void confirm() {
        long amount = parseAmount(bidInput.getValue());
        if (amount <= 0) {
            error = Component.translatable("arcadia_ah.gui.bid.invalid");
            return;
        }
        if (amount < data.minimumBid()) {
            error = Component.translatable("arcadia_ah.gui.bid.too_low",
                    EconomyService.formatPriceComponent(data.minimumBid()));
            return;
        }
        PacketDistributor.sendToServer(new C2SAhBid(data.listingId(), amount));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Translucent dark overlay drawn first, standing in for the background that
        // renderBackground leaves out.
        g.fill(0, 0, width, height, 0xBB0A0810);

        int cx = width / 2;
        int panelX = cx - PANEL_W / 2;
        int panelY = height / 2 - PANEL_H / 2;

        ArcadiaTheme.drawPanel(g, panelX, panelY, PANEL_W, PANEL_H,
                false, 0xFFB87333);

        // Each line moves y down: title at +8, name at +27, buy-now at +40, standing bid at +51
        // and minimum at +64, all above the field at +76.
        int y = panelY + 8;
        ArcadiaTheme.drawCenteredText(g, title, cx, y, 0xFFD4A847);
        y += 13;
        ArcadiaTheme.drawSeparator(g, panelX, y, PANEL_W,
                ArcadiaTheme.withAlpha(0xFFB87333, 68));
        y += 6;

        g.drawCenteredString(font, data.itemName(), cx, y, 0xFFF5E6C8);
        y += 13;
        g.drawCenteredString(font,
                Component.translatable("arcadia_ah.gui.bid.buy_now",
                        EconomyService.formatPriceComponent(data.listingPrice())),
                cx, y, 0xFFB8A88A);
        y += 11;

        // A current bid of 0 or less shows the no-bid line instead of the amount and bidder.
        Component standing = data.currentBid() > 0
                ? Component.translatable("arcadia_ah.gui.bid.current",
                        EconomyService.formatPriceComponent(data.currentBid()),
                        data.currentBidder())
                : Component.translatable("arcadia_ah.gui.bid.no_bid");
        g.drawCenteredString(font, standing, cx, y, 0xFFD4A847);
        y += 13;
        g.drawCenteredString(font,
                Component.translatable("arcadia_ah.gui.bid.minimum",
                        EconomyService.formatPriceComponent(data.minimumBid())),
                cx, y, 0xFFB8A88A);

        if (!error.getString().isEmpty()) {
            // Fixed at panelY+96, just below the field's bottom edge at +92.
            g.drawCenteredString(font, error, cx, panelY + 96, 0xFFFF6666);
        }

        // Called last so the field and buttons draw over the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Left out: render draws its own dim fill first, and the default blurred background that
        // super.render draws would cover the panel and readout.
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Parses the typed amount with "_" and "," stripped; 0 on anything unusable or negative. */
    private static long parseAmount(String raw) {
        if (raw == null) return 0;
        // Separators are stripped before parsing: "1_000,000" becomes "1000000".
        String s = raw.trim().replace("_", "").replace(",", "");
        if (s.isEmpty()) return 0;
        try {
            // A negative entry such as "-50" becomes 0, which confirm reports as invalid.
            return Math.max(0, Long.parseLong(s));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}
