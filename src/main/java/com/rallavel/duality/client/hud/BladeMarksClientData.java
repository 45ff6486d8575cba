/*
 * Keeps a list of boolean marks per entity id in a plain HashMap. Each set replaces the whole
 * list, and getMarks returns null for ids never set or already cleared.
 */
package com.rallavel.duality.client.hud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BladeMarksClientData {
    private static final Map<Integer, List<Boolean>> MARKS = new HashMap<>();

    public static void setMarks(int entityId, List<Boolean> marks) {
        MARKS.put(entityId, marks);
    }

    public static void clearMarks(int entityId) {
        MARKS.remove(entityId);
    }

    public static List<Boolean> getMarks(int entityId) {
        return MARKS.get(entityId);
    }

    public static void clear() {
        MARKS.clear();
    }
}
