// Stand-in for Minecraft 1.21.1's TagParser (the host game cannot be had here).
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Reads SNBT: compounds, lists, quoted or bare keys and strings, ints (a b/s/l/i suffix is dropped; true/false are 1/0). */
public class TagParser {
    private final StringReader reader;

    public TagParser(StringReader reader) { this.reader = reader; }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        char c = reader.canRead() ? reader.peek() : ' ';
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (StringReader.isQuotedStringStart(c)) return StringTag.valueOf(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw error("Expected value");
        if (s.equals("true") || s.equals("false")) return IntTag.valueOf(s.equals("true") ? 1 : 0);
        try {
            // The real parser keeps b, s and l suffixes as byte, short and long tags; here all
            // become ints, and 5000000000L, past int range, stays a string.
            return IntTag.valueOf(Integer.parseInt(s.matches("[-+]?\\d+[bBsSlLiI]") ? s.substring(0, s.length() - 1) : s));
        } catch (NumberFormatException notAnInt) {
            // Decimals like 1.5 become strings here; the real parser gives double or float tags.
            return StringTag.valueOf(s);
        }
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        reader.skipWhitespace();
        CompoundTag tag = new CompoundTag();
        if (!reader.canRead() || reader.peek() != '}') do {
            boolean quoted = reader.canRead() && StringReader.isQuotedStringStart(reader.peek());
            String key = quoted ? reader.readQuotedString() : reader.readUnquotedString();
            if (key.isEmpty() && !quoted) throw error("Expected key");
            reader.skipWhitespace();
            reader.expect(':');
            tag.put(key, readValue());
        } while (separator());
        reader.expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        reader.expect('[');
        reader.skipWhitespace();
        ListTag list = new ListTag();
        // Typed arrays like [I;1,2] fail here; the real parser reads them.
        if (!reader.canRead() || reader.peek() != ']') do {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                reader.setCursor(start);
                throw error("Can't insert a different type of tag into a list");
            }
            list.add(value);
        } while (separator());
        reader.expect(']');
        return list;
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != ',') return false;
        reader.skip();
        reader.skipWhitespace();
        return true;
    }
}
