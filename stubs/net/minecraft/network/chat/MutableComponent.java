// Stand-in for Minecraft 1.21.1's MutableComponent (the host game cannot be had here).
package net.minecraft.network.chat;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal text or a translation key with arguments, then siblings; styles are kept but never shown. */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent withStyle(ChatFormatting format) { style.add(format); return this; }
    public MutableComponent withStyle(ChatFormatting... formats) { style.addAll(Arrays.asList(formats)); return this; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        c.style.addAll(style);
        return c;
    }

    /** %s and %N$s take the arguments (a Component by its getString()), %% is '%'; a missing key shows as itself. */
    @Override public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) sb.append(text);
        else {
            String fmt = Language.getInstance().getOrDefault(key);
            Matcher m = ARG.matcher(fmt);
            int last = 0, next = 0;
            for (; m.find(); last = m.end()) {
                sb.append(fmt, last, m.start());
                // An argument index out of range keeps its placeholder here and the rest still
                // fills in; the real class then shows the whole template unformatted, as it also
                // does for %d, which stays literal here.
                int i = m.group().equals("%%") ? -2 : m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i == -2) sb.append('%');
                else if (i < 0 || i >= args.length) sb.append(m.group());
                else sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
            }
            sb.append(fmt, last, fmt.length());
        }
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && siblings.equals(c.siblings) && style.equals(c.style);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings, style); }

    /** A debug form, as the real one: not the player-facing text. */
    @Override public String toString() {
        return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (siblings.isEmpty() ? "" : siblings);
    }
}
