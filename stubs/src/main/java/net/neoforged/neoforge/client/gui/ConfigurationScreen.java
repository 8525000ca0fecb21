// Stand-in for NeoForge's ConfigurationScreen (host API; the host can't be had here).
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The settings of a mod's registered config files, each with its value, one a line; Escape closes it. */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
        this.parent = parent;
    }

    /**
     * Draws text only; NeoForge's screen lists the settings as widgets the player can change and
     * save.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xE0101010);
        Minecraft minecraft = Minecraft.getInstance();
        graphics.text(minecraft.font, title.getString() + " settings (Escape closes)", 8, 8, 0xFFFFFFFF, true);
        int y = 24;
        for (String line : lines()) {
            graphics.text(minecraft.font, line, 8, y, 0xFFE0E0E0, false);
            y += minecraft.font.lineHeight + 1;
        }
    }

    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ModConfig config : container.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                lines.add(String.join(".", value.getPath()) + " = " + value.get());
            }
        }
        return lines;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
