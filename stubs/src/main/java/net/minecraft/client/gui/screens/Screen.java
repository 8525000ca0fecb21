// Stand-in for Minecraft's Screen (host API; the host can't be had here).
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
