// Stand-in for Minecraft's IdMapper (host API; the host can't be had here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Ids handed out in the order the values are added. */
public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public void add(T value) {
        ids.put(value, values.size());
        values.add(value);
    }

    @Override
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Nullable
    @Override
    public T byId(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }
}
