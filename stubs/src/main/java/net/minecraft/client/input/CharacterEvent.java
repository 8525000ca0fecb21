// Stand-in for Minecraft's CharacterEvent (host API; the host can't be had here).
package net.minecraft.client.input;

/** A character typed while a screen is open. */
public record CharacterEvent(int codepoint, int modifiers) {
    /** Printable and allowed in chat: not a control character, not DEL, not the section sign. */
    public boolean isAllowedChatCharacter() {
        return codepoint >= ' ' && codepoint != 127 && codepoint != '\u00a7';
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
